package com.hp.gwlm.common;

/**
 * PolicyDescriptor implements this; its priority defaults to 100.
 */
public interface ResourceRequest {

    /**
     * Priority for this request for resource.
     */
    public Integer getPriority();

    /**
     * Resource weight for this request
     */
    public BasicResource getWeight();

    /**
     * Resource request for this request, needed for boundary conditions
     */
    public BasicResource getRequest();


}
