/*
 * Default VSEFactory, installed by VSEFactory's static initializer; every create call builds a
 * fresh VSERepositoryManagerImpl.
 */
package com.hp.gwlm.vse;

public class VSERepositoryFactory extends VSEFactory{

    public VSERepositoryManager create() throws VSERepositoryException{
        return new VSERepositoryManagerImpl();
    }
}
