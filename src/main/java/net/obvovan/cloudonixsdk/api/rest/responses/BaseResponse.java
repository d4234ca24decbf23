package net.obvovan.cloudonixsdk.api.rest.responses;

/**
 * Base class for all API communication response
 */
public abstract class BaseResponse {}
