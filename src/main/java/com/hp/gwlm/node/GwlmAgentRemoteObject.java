/*
 * Every instance is exported on the same port, which NodePort supplies once when the class loads.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.util.Log;

import java.rmi.RemoteException;

class GwlmAgentRemoteObject extends GwlmUnicastRemoteObject {

   private static int nodePort = -1;

   static {
      try {
         nodePort = (new NodePort()).get();
      } catch (PropertyException pe){
         // If the port cannot be read, the message is logged and the whole process exits.
         Log.severe(pe.getMessage());
         System.exit(1);
      }
   }

   public GwlmAgentRemoteObject() throws RemoteException {
      super(nodePort);
   }

}
