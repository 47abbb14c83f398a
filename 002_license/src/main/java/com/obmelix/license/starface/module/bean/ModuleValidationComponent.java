/*
 * Adds a check that the running STARFACE version lies within bounds the license stores per module
 * version. validateLicense runs the inherited checks first and then requires both version entries
 * in the actual values. Unless "starfaceVersion" is listed in ignoreChecks, it then calls
 * validateStarfaceVersionCompatibility. That method throws a typed exception carrying both
 * versions when a bound is broken.
 */
package com.obmelix.license.starface.module.bean;

import com.obmelix.license.client.api.component.ValidationComponent;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;

import java.util.List;
import java.util.Map;

public class ModuleValidationComponent extends ValidationComponent {

    @Override
    public void validateLicense(Map<String, Object> actualValues, Map<String, Object> license, List<String> ignoreChecks) throws ProductNotLicensedException {

        // Inherited checks run first, so their failures are thrown before the version entries are
        // looked at.
        super.validateLicense(actualValues, license, ignoreChecks);

        // Both keys are required even when the STARFACE version check is ignored. A missing key
        // ends validation with an unchecked RuntimeException, not a ProductNotLicensedException.
        if (!actualValues.containsKey("productVersion") || !actualValues.containsKey("starfaceVersion")) {
            throw new RuntimeException("Error. Invalid values map supplied. Exit.");
        }

        if(!ignoreChecks.contains("starfaceVersion")) {
            validateStarfaceVersionCompatibility(actualValues, license);
        }

    }

    /**
     * Both bound maps are keyed by module version, with a STARFACE version as the value. A missing
     * map, a null map, an absent key or a null value skips that bound, so an unlisted module
     * version passes.
     */
    protected void validateStarfaceVersionCompatibility(Map<String, Object> actualValues, Map<String, Object> license) throws ProductNotLicensedException {

        String productVersion = (String) actualValues.get("productVersion");
        String starfaceVersion = (String) actualValues.get("starfaceVersion");

        if(license.containsKey("maxStarfaceVersions")) {
            Object maxAllowedVersionsObj = license.get("maxStarfaceVersions");
            if(maxAllowedVersionsObj != null) {
                Map<String,String> maxAllowedVersions = (Map<String,String>) maxAllowedVersionsObj;
                if(maxAllowedVersions.containsKey(productVersion)) {
                    String maxAllowedVersion = maxAllowedVersions.get(productVersion);
                    // For example, with {"1.2" -> "7.0"}, module 1.2 on STARFACE 7.1 throws if
                    // isVersionLessOrEqual("7.1", "7.0") returns false. This check runs first, so
                    // breaking both bounds reports too-old.
                    if(maxAllowedVersion != null && !isVersionLessOrEqual(starfaceVersion, maxAllowedVersion)) {
                        ModuleVersionTooOldException mvtoe =  new ModuleVersionTooOldException(String.format("This module version %s is too old for your STARFACE version %s", productVersion, starfaceVersion));
                        mvtoe.setModuleVersion(productVersion);
                        mvtoe.setStarfaceVersion(starfaceVersion);
                        throw mvtoe;
                    }
                }
            }
        }

        if(license.containsKey("minStarfaceVersions")) {
            Object minAllowedVersionsObj = license.get("minStarfaceVersions");
            if(minAllowedVersionsObj != null) {
                Map<String,String> minAllowedVersions = (Map<String,String>) minAllowedVersionsObj;
                if (minAllowedVersions.containsKey(productVersion)) {
                    String minAllowedVersion = minAllowedVersions.get(productVersion);
                    // The arguments are swapped compared with the maximum check: the minimum must
                    // compare less than or equal to the running version.
                    if(minAllowedVersion != null && !isVersionLessOrEqual(minAllowedVersion, starfaceVersion)) {
                        ModuleVersionTooNewException mvtne = new ModuleVersionTooNewException(String.format("This module version %s is too new for your STARFACE version %s", productVersion, starfaceVersion));
                        mvtne.setModuleVersion(productVersion);
                        mvtne.setStarfaceVersion(starfaceVersion);
                        throw mvtne;
                    }
                }
            }
        }
    }

}
