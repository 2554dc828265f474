package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Provide mutex around a class method.
  * MutexWrapper is a proxy. You can make a new proxy for any object's class.
  * To turn on mutual exclusion, call a class's getInstance() method (whatever that is)
  * and pipe the results through a proxy made for that class's Class.
  */

class MutexWrapper implements InvocationHandler {

  /**
   * All calls through one wrapper synchronize on this object, so they reach the delegate one at a
   * time.
   */
  private Object lock;
  private Object delegate;

  /** Make a new proxy.
    */
  private MutexWrapper(Object o) {
    delegate = o;
    // Each create() call gets its own lock, so two wrappers around the same delegate do not
    // exclude each other.
    lock = new Object();
  }

  /** Make a new proxy.
    * Used for JUnit testing only
    */
  MutexWrapper(Object o, Object lockp) {
    delegate = o;
    // Lets a test hold the same lock from outside, to block proxied calls or watch when they run.
    lock = lockp;
  }

  /** Invoke the delegate's method while holding the lock.
    * @throws Throwable Only types declared in the method invoked.
    */
  public Object invoke(Object proxy, Method method, Object[] args)
                                                        throws Throwable {

    Object result;

    synchronized (lock) {
      try {
        result =  method.invoke(delegate, args);
      } catch (InvocationTargetException e) {
        // Rethrow the delegate's own exception so callers see what the interface method threw, not
        // the reflection wrapper.
        throw (e.getCause());
      }

      catch (IllegalAccessException e) {
        throw new PlatformException(MessageKey.PROXY_FAILURE,
              new Object[]{method.getName(),e.toString()});
      }
    }

    return result;
  }

  /** Create new mutex wrapper.
    * @param ini Interface to proxy.
    * @return Mutex wrapper. Must be cast to ini.
    */
  static Object create(Class ini, Object source) {
    // The proxy implements only ini, which must be an interface; methods of the delegate outside
    // ini cannot be called through it.
    return java.lang.reflect.Proxy.newProxyInstance(
                   ini.getClassLoader(),
                   new Class[]{ini},
                   new MutexWrapper(source));
  }

  /** Create new mutex wrapper for JUnit testing.
    * @param ini Interface to proxy.
    * @return Mutex wrapper. Must be cast to ini.
    */
  static Object unitTestCreate(Class ini, Object source, Object lock) {
    return java.lang.reflect.Proxy.newProxyInstance(
                   ini.getClassLoader(),
                   new Class[]{ini},
                   new MutexWrapper(source, lock));
  }
}
