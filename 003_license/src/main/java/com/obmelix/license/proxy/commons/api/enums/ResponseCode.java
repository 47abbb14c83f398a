/*
 * Lists the outcome codes a Response can carry, from OK through licence, version, user-count,
 * feature, file and server failures.
 */
package com.obmelix.license.proxy.commons.api.enums;

public enum ResponseCode {
    OK,
    LICENSE_EXPIRED,
    VERSION_NOT_LICENSED,
    VERSION_TOO_OLD,
    VERSION_TOO_NEW,
    SERVER_RESPONSE_ERROR,
    SERVER_NOT_REACHABLE,
    MAX_USERS_EXCEEDED,
    FEATURE_NOT_LICENSED,
    FEATURE_NOT_CLOUD_READY,
    PRODUCT_NOT_CLOUD_READY,
    PRODUCT_NOT_LICENSED,
    NO_SUCH_FILE,
    BAD_FEELING;
}
