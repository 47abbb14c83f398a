/*
 * Makes the license checks of LicenseValidation usable from outside its package: validateLicense
 * is widened to public, and every other override only delegates to super. Because the parent's
 * validateLicense reaches the step methods through virtual dispatch, logic added to any of these
 * overrides applies to every validation run.
 */
package com.obmelix.license.client.api.component;

import com.obmelix.license.client.a.LicenseValidation;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;

import java.util.List;
import java.util.Map;

public class ValidationComponent extends LicenseValidation
{
    /**
     * values must contain all seven expected keys, or the parent throws RuntimeException before
     * any check runs; disabledChecks may name cloudReady or maxAllowedUsers to skip those steps.
     */
    @Override
    public void validateLicense(Map<String, Object> values, Map<String, Object> context, List<String> disabledChecks) throws ProductNotLicensedException {
        super.validateLicense(values, context, disabledChecks);
    }

    @Override
    protected void validateProductNo(Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateProductNo(actual, context);
    }

    @Override
    protected void validateProductCloudReady(Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateProductCloudReady(actual, context);
    }

    @Override
    protected void validateProductFeaturesCloudReady(Object actualReady, Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateProductFeaturesCloudReady(actualReady, actual, context);
    }

    /**
     * The parent calls this twice per validateLicense run, so logic added here runs twice.
     */
    @Override
    protected void validateMaxAllowedVersion(Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateMaxAllowedVersion(actual, context);
    }

    /**
     * With validUntil D and validUntilDelay 2, actual date D+2 passes and D+3 fails.
     */
    @Override
    protected void validateExpiryDate(Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateExpiryDate(actual, context);
    }

    /**
     * A licensed count that is 0, null or absent skips the check.
     */
    @Override
    protected void validateMaxAllowedUsers(Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateMaxAllowedUsers(actual, context);
    }

    @Override
    protected void validateProductFeature(Object actual, Map<String, Object> context) throws ProductNotLicensedException {
        super.validateProductFeature(actual, context);
    }

    @Override
    protected void validateLicenseCreated(Map<String, Object> context) throws ProductNotLicensedException {
        super.validateLicenseCreated(context);
    }

    @Override
    protected void validateLicenseSupplied(Map<String, Object> context) throws ProductNotLicensedException {
        super.validateLicenseSupplied(context);
    }

}
