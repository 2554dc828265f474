package com.hp.gwlm.vse;

public abstract class VSEFactory {

    /**
     * Holds the one process-wide factory. Static init installs VSERepositoryFactory until
     * setFactory replaces it.
     */
    private static VSEFactory factory;
    static{
        factory = new VSERepositoryFactory();         
    }
    public static final VSEFactory getFactory(){
        return factory;
    }

    /** Set the default VSEFactory which all other classes in this
     * framework will use.
      * @param factory
    */
    public static final void setFactory(VSEFactory factory){
        // Replaces the factory for every later getFactory call. Managers already created are kept.
        VSEFactory.factory = factory;
    }

    public abstract VSERepositoryManager create() throws VSERepositoryException;
}
