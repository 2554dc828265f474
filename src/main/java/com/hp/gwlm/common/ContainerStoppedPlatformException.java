/*
 * Platform error for a stopped container; its native id becomes the message argument and is kept
 * in a field.
 */
package com.hp.gwlm.common;

public class ContainerStoppedPlatformException extends PlatformException {

	private String containerNativeId;
	
	public ContainerStoppedPlatformException(String nativeId) {
		super(MessageKey.CONTAINER_STOPPED, new Object[]{nativeId});
		this.containerNativeId = nativeId;
	}
}
