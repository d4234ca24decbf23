package net.obvovan.cloudonixsdk.api.rest.requests;

/**
 * Base class for all API communication requests
 */

public abstract class BaseRequest {}
