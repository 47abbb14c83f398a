/*
 * Adds a STARFACE version range check, keyed by module version, to the base license validation.
 * After the base checks pass, the module version from the values map selects an upper and a lower
 * STARFACE bound from the license limits. The running STARFACE version is compared against the
 * upper bound first, then the lower. A missing limit map, a missing entry or a null bound skips
 * its check.
 */
package com.obmelix.license.starface.module.validation;

import com.obmelix.license.client.api.component.ValidationComponent;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;

import java.util.List;
import java.util.Map;

/**
 * STARFACE module-specific license validator. Adds version check to the base validator.
 *
 */
public final class StarfaceVersionValidator extends ValidationComponent {

    @Override
    public final void validateLicense(final Map<String, Object> values,
                                      final Map<String, Object> limits,
                                      final List<String> ignoredConstraints)
            throws ProductNotLicensedException {
        // Base validation runs first, so its failures take precedence over both version checks.
        super.validateLicense(values, limits, ignoredConstraints);

        // The key check comes before the ignore check, so a values map missing either key fails
        // even when the version constraint is ignored. It throws an unchecked RuntimeException,
        // not ProductNotLicensedException.
        if (!values.containsKey("productVersion") || !values.containsKey("starfaceVersion")) {
            throw new RuntimeException("Error. Invalid values map supplied. Exit.");
        }

        if (ignoredConstraints.contains("starfaceVersion")) {
            return;
        }

        // Both values must be Strings; any other type fails the cast with ClassCastException.
        final String productVersion = (String) values.get("productVersion");
        final String starfaceVersion = (String) values.get("starfaceVersion");

        if (limits.containsKey("maxStarfaceVersions")) {
            final Object o = limits.get("maxStarfaceVersions");
            if (o != null) {
                final Map<String, String> maxVersionsMap = (Map<String, String>) o;
                // Example: with maxStarfaceVersions {"2.1": "6.7"} and productVersion "3.0" there
                // is no entry, so no upper bound applies.
                if (maxVersionsMap.containsKey(productVersion)) {
                    final String maxVersion = maxVersionsMap.get(productVersion);
                    if (maxVersion != null) {
                        // TooOld is thrown when the STARFACE version is not at or below the upper
                        // bound, with both versions attached for callers.
                        if (!this.isVersionLessOrEqual(starfaceVersion, maxVersion)) {
                            final ModuleVersionTooOldException moduleVersionTooOldException = new ModuleVersionTooOldException(String.format("This module version %s is too old for your STARFACE version %s", productVersion, starfaceVersion));
                            moduleVersionTooOldException.setModuleVersion(productVersion);
                            moduleVersionTooOldException.setStarfaceVersion(starfaceVersion);
                            throw moduleVersionTooOldException;
                        }
                    }
                }
            }
        }

        if (limits.containsKey("minStarfaceVersions")) {
            final Object o = limits.get("minStarfaceVersions");
            if (o != null) {
                final Map<String, String> minVersionsMap = (Map<String, String>) o;
                if (minVersionsMap.containsKey(productVersion)) {
                    final String minVersion = minVersionsMap.get(productVersion);
                    if (minVersion != null) {
                        // The arguments are swapped compared with the upper check, bound first:
                        // TooNew is thrown when the minimum is not at or below the running
                        // STARFACE version.
                        if (!this.isVersionLessOrEqual(minVersion, starfaceVersion)) {
                            final ModuleVersionTooNewException moduleVersionTooNewException = new ModuleVersionTooNewException(String.format("This module version %s is too new for your STARFACE version %s", productVersion, starfaceVersion));
                            moduleVersionTooNewException.setModuleVersion(productVersion);
                            moduleVersionTooNewException.setStarfaceVersion(starfaceVersion);
                            throw moduleVersionTooNewException;
                        }
                    }
                }
            }
        }
    }
}
