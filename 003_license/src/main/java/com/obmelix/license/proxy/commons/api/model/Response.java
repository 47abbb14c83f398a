/*
 * Carries the result of a request: a ResponseCode plus optional licence details, namely an expiry
 * date, two version strings, requested and licensed user counts and a feature list. There are only
 * getters, so every value is fixed by the constructor, and the empty constructor leaves all fields
 * null.
 */
package com.obmelix.license.proxy.commons.api.model;

import com.obmelix.license.proxy.commons.api.enums.ResponseCode;

import java.time.LocalDate;
import java.util.List;

public class Response {

    private ResponseCode code;
    private LocalDate validUntil;
    private String licensedVersion;
    private String starfaceVersion;
    /**
     * Boxed Integer, so a response that has no user count can leave it null.
     */
    private Integer requestedUsers;
    private Integer licensedUsers;
    /**
     * Stored as the reference passed in, and the getter returns that same list.
     */
    private List<String> licensedFeatures;

    public Response() {
    }

    public Response(
            ResponseCode code,
            LocalDate validUntil,
            String licensedVersion,
            String starfaceVersion,
            Integer requestedUsers,
            Integer licensedUsers,
            List<String> licensedFeatures) {
        this.code = code;
        this.validUntil = validUntil;
        this.licensedVersion = licensedVersion;
        this.starfaceVersion = starfaceVersion;
        this.requestedUsers = requestedUsers;
        this.licensedUsers = licensedUsers;
        this.licensedFeatures = licensedFeatures;
    }

    public ResponseCode getCode() {
        return code;
    }

    public LocalDate getValidUntil() {
        return validUntil;
    }

    public String getLicensedVersion() {
        return licensedVersion;
    }

    public String getStarfaceVersion() {
        return starfaceVersion;
    }

    public Integer getRequestedUsers() {
        return requestedUsers;
    }

    public Integer getLicensedUsers() {
        return licensedUsers;
    }

    public List<String> getLicensedFeatures() {
        return licensedFeatures;
    }
}
