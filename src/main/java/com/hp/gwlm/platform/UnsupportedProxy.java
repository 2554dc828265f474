/*
 * Builds a dynamic proxy for a given interface that answers support queries with false and rejects
 * every other call with a PlatformException naming the platform type.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UnsupportedProxy implements InvocationHandler {
    private String platformType;

    public UnsupportedProxy( String type ) {
        platformType = type;
    }

    public Object invoke( Object proxy, Method method, Object[] args )
        throws PlatformException {

        // matches needs the whole method name to fit the pattern, so isSupported, isIcapSupported
        // and isTicapSupported return false while isAvailable throws. A Boolean object is returned
        // because the proxy unboxes it for boolean methods.
        if( method.getName().matches( "is.*Supported" ) ||
            method.getName().equals( "exists" ) )
            return new Boolean( false );
        else
            throw new PlatformException( MessageKey.UNSUPP_CONTAINER,
                                         new Object[]{ platformType } );
    }

    public static Object create( String type, Class interfce ) {
        return Proxy.newProxyInstance( interfce.getClassLoader(),
            new Class[]{ interfce },
            new UnsupportedProxy( type ) );
    }
}
