package com.obmelix.license.client.a;

import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.LicenseExpiredException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.client.api.exception.VersionNotLicensedException;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

/**
 * Base for comparing the values a product requests ("values") against the values from its license
 * ("context"). Any violation is raised as an exception; a normal return means every active check
 * passed.
 */
public abstract class LicenseValidation
{
    /**
     * Main validation method which calls all violation checks.
     *
     * @param values Actual values.
     * @param context License values.
     * @param disabledChecks Disable check execution.
     * @throws ProductNotLicensedException Thrown upon any validation error.
     */
    protected void validateLicense(final Map<String, Object> values,
                                   final Map<String, Object> context,
                                   final List<String> disabledChecks)
        throws ProductNotLicensedException
    {
        // All seven keys must be present, though their values may be null; each validator decides
        // what a null value means.
        if (!values.containsKey("productNo") ||
            !values.containsKey("maxProductVersion") ||
            !values.containsKey("cloudReady") ||
            !values.containsKey("cloudReadyFeatures") ||
            !values.containsKey("validUntil") ||
            !values.containsKey("maxAllowedUsers") ||
            !values.containsKey("productFeatures")
        )
        {
            // A malformed values map counts as a caller error: it raises an unchecked
            // RuntimeException, not a ProductNotLicensedException.
            throw new RuntimeException("Error. Invalid values map supplied. Exit.");
        }

        // Checks run in this order and the first failure ends validation, so the order decides
        // which exception is reported.
        validateProductNo(values.get("productNo"), context);
        validateMaxAllowedVersion(values.get("maxProductVersion"), context);
        // Only the entries "cloudReady" and "maxAllowedUsers" in disabledChecks have any effect;
        // every other check always runs.
        if (!disabledChecks.contains("cloudReady"))
        {
            validateProductCloudReady(values.get("cloudReady"), context);
            validateProductFeaturesCloudReady(values.get("cloudReady"), values.get("cloudReadyFeatures"), context);
        }
        validateMaxAllowedVersion(values.get("maxProductVersion"), context);
        validateExpiryDate(values.get("validUntil"), context);
        if (!disabledChecks.contains("maxAllowedUsers"))
        {
            validateMaxAllowedUsers(values.get("maxAllowedUsers"), context);
        }
        validateProductFeature(values.get("productFeatures"), context);
        // The created and supplied timestamps are checked last, so a license lacking them still
        // reports any earlier violation first.
        validateLicenseCreated(context);
        validateLicenseSupplied(context);
    }

    /**
     * Validate product number
     *
     * @param actual Actual product number.
     * @param context Licensed product number.
     * @throws ProductNotLicensedException When a different product number is licensed.
     */
    protected void validateProductNo(final Object actual,
                                     final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        if (actual == null)
        {
            throw new RuntimeException("Error. No product number supplied. Exit.");
        }
        final String actualValue = (String) actual;
        // Exact, case-sensitive comparison; a missing or null licensed number never matches and
        // fails here.
        if (!actualValue.equals(context.get("productNo")))
        {
            throw new LicenseServerResponseException("Product numbers are not equal.");
        }
    }

    /**
     * Validate maximum allowed version
     *
     * @param actual Actual version
     * @param context Licensed version
     * @throws ProductNotLicensedException When a more recent version is requested.
     */
    protected void validateMaxAllowedVersion(final Object actual,
                                             final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        if (actual == null)
        {
            throw new RuntimeException("Error. No actual version supplied. Exit.");
        }
        final String actualValue = (String) actual;
        // No licensed value contained - skip check.
        if (!context.containsKey("maxProductVersion"))
        {
            return;
        }
        // No licensed value set - don't check
        final Object contextValue = context.get("maxProductVersion");
        if (contextValue == null)
        {
            return;
        }
        final String contextVersion = (String) context.get("maxProductVersion");
        // Example: actual "2.3.1" against licensed "2.4" passes, while "2.5" fails.
        final boolean isValid = this.isVersionLessOrEqual(actualValue, contextVersion);
        if (!isValid)
        {
            final VersionNotLicensedException exception =
                new VersionNotLicensedException(String.format(
                    "The licensed module version is '%s', this is module version '%s'.",
                    contextVersion,
                    actualValue)
                );
            exception.setUsedVersion(actualValue);
            exception.setLicensedVersion(contextVersion);
            throw exception;
        }
    }

    /**
     * Check if one version string is less or equal to the other.
     *
     * @param actual Actual value
     * @param context Licensed value
     * @return True when actual value is less or equal to licensed value.
     */
    protected boolean isVersionLessOrEqual(final String actual, final String context)
    {
        final int[] actualVersionNumbers = this.versionStringToArray(actual);
        final int[] contextVersionNumbers = this.versionStringToArray(context);
        // Only the common prefix is compared, so "1.0.3" against licensed "1.0" counts as equal
        // and passes, as does "1" against "1.2".
        final int length = actualVersionNumbers.length > contextVersionNumbers.length ? contextVersionNumbers.length : actualVersionNumbers.length;
        for (int index = 0; index < length; index++)
        {
            if (actualVersionNumbers[index] > contextVersionNumbers[index])
            {
                return false;
            }
            if (actualVersionNumbers[index] < contextVersionNumbers[index])
            {
                return true;
            }
        }
        // Versions equal over the shorter length count as less or equal.
        return true;
    }

    /**
     * Split version string.
     *
     * @param value The version string e.g. 1.0.3.
     * @return Separated version numbers.
     */
    private int[] versionStringToArray(final String value)
    {
        // Each dot-separated part must be a plain integer; "1.0-beta" or an empty string throws
        // NumberFormatException.
        final String[] parts = value.split("\\.");
        final int[] version = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            // Parts compare numerically, so "1.10" ranks above "1.9".
            version[i] = Integer.valueOf(parts[i]);
        }
        return version;
    }

    /**
     * Check cloud readiness.
     *
     * @param actual Actual cloud readiness.
     * @param context Licensed cloud readiness.
     * @throws ProductNotLicensedException Thrown when cloud readiness is requested but the license
     *         contains no or a false cloud ready value.
     */
    protected void validateProductCloudReady(final Object actual,
                                             final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        if (actual == null)
        {
            throw new RuntimeException("Error. No actual cloud info supplied. Exit.");
        }
        final boolean actualValue = (boolean) actual;
        // A product that does not request cloud use passes whatever the license says.
        if (!actualValue)
        {
            return;
        }
        // A missing cloudReady key and a false value are reported with different exceptions.
        if (!context.containsKey("cloudReady"))
        {
            throw new LicenseServerResponseException("The license does not contain a cloud ready field.");
        }
        final boolean contextValue = (boolean) context.get("cloudReady");
        if (!contextValue)
        {
            throw new ProductNotCloudReadyException("This product is not cloud ready.");
        }
    }

    /**
     * Validate individual feature cloud readiness.
     *
     * @param actualReady Cloud readiness flag.
     * @param actual Actual values.
     * @param context Licensed cloud feature list.
     * @throws ProductNotLicensedException Thrown when a feature is supplied but contains no licensed (empty) or
     *         different licensed values.
     */
    protected void validateProductFeaturesCloudReady(final Object actualReady,
                                                     final Object actual,
                                                     final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        if (actualReady == null)
        {
            throw new RuntimeException("Error. No actual cloud info supplied. Exit.");
        }
        final boolean actualReadyValue = (boolean) actualReady;
        // Feature cloud checks apply only when the product requests cloud use.
        if (!actualReadyValue)
        {
            return;
        }
        // No actual values supplied or it's set but contains no content.
        if (actual == null)
        {
            return;
        }
        final List<String> actualValues = (List<String>) actual;
        // A null or empty requested list passes without consulting the license.
        if (actualValues.isEmpty())
        {
            return;
        }
        if (!context.containsKey("cloudReadyFeatures"))
        {
            throw new LicenseServerResponseException("The license does not contain a cloud ready feature list.");
        }
        final Object contextSupportedFeatures = context.get("cloudReadyFeatures");
        if (contextSupportedFeatures == null)
        {
            throw new LicenseServerResponseException("The license does not contain a cloud ready feature list.");
        }
        final List<String> contextValues = (List<String>) contextSupportedFeatures;
        // Only the first requested feature absent from the licensed list is reported.
        for (final String feature : actualValues)
        {
            if (!contextValues.contains(feature))
            {
                final FeatureNotCloudReadyException exception =
                    new FeatureNotCloudReadyException(String.format(
                        "The requested product feature '%s' is not cloud ready.",
                        feature
                    ));
                exception.setFeature(feature);
                throw exception;
            }
        }
    }

    /**
     * Check expiry date.
     * @param actual The requested date.
     * @param context The last allowed date.
     * @throws ProductNotLicensedException When a later date is requested.
     */
    protected void validateExpiryDate(final Object actual, final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        if (actual == null)
        {
            throw new RuntimeException("Error. No actual date supplied. Exit.");
        }
        final LocalDate actualValue = (LocalDate) actual;
        // No licensed value contained - skip check.
        if (!context.containsKey("validUntil"))
        {
            return;
        }
        // Null value was supplied -> no license set - don't check
        final Object contextValue = context.get("validUntil");
        if (contextValue == null)
        {
            return;
        }

        // validUntil must be an ISO-8601 date string (yyyy-MM-dd); any other format throws
        // DateTimeParseException.
        final LocalDate licensedDate = LocalDate.parse((String) context.get("validUntil"));
        int delay = 0;
        // validUntilDelay is an optional grace period in days; missing or null means no grace.
        if (context.containsKey("validUntilDelay"))
        {
            final Object validUntilDelay = context.get("validUntilDelay");
            if (validUntilDelay != null)
            {
                delay = (Integer) validUntilDelay;
            }
        }
        // Valid through licensedDate plus delay, inclusive: with a delay of 3, a license ending on
        // day D still passes on D+3 and fails on D+4.
        final boolean isValid = licensedDate.plusDays(delay + 1).isAfter(actualValue);
        if (!isValid)
        {
            final LicenseExpiredException exception =
                new LicenseExpiredException(String.format(
                    "The license expired on %s.",
                    licensedDate.toString()
                ));
            // The exception carries the licensed date, not the date extended by the grace period.
            exception.setExpiryDate(licensedDate);
            throw exception;
        }
    }

    /**
     * Validate maximum user count.
     *
     * @param actual Requested user count.
     * @param context Maximum allowed user count.
     * @throws ProductNotLicensedException Thrown when the requested user count exceeds the
     *         licensed one.
     */
    protected void validateMaxAllowedUsers(final Object actual,
                                           final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        if (actual == null)
        {
            throw new RuntimeException("Error. No actual user count supplied. Exit.");
        }
        // The value must be an Integer; other number types fail this cast.
        final int actualValue = (int) actual;
        if (!context.containsKey("maxAllowedUsers"))
        {
            return;
        }
        final Object contextUsers = context.get("maxAllowedUsers");
        if (contextUsers == null)
        {
            return;
        }
        final int contextValue = (int) contextUsers;
        // A licensed maximum of 0 means no user limit.
        if (contextValue == 0)
        {
            return;
        }
        // Reaching the limit exactly is allowed; only a count above it fails.
        if (actualValue > contextValue)
        {
            final MaxAllowedUsersException exception =
                new MaxAllowedUsersException(String.format(
                    "The licensed user count is %s, the actual user count is %s.",
                    contextValue,
                    actualValue
                ));
            exception.setLicensedUsers(contextValue);
            exception.setRequestedUsers(actualValue);
            throw exception;
        }
    }

    /**
     * Compare required and contained product features.
     *
     * @param actual Required product features.
     * @param context Contained product features.
     * @throws ProductNotLicensedException Thrown when no context feature values are supplied
     *         or a required feature is not licensed.
     */
    protected void validateProductFeature(final Object actual,
                                          final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        // Unlike the other validators, a null value is accepted here and means no features are
        // requested.
        if (actual == null)
        {
            return;
        }
        final List<String> actualValues = (List<String>) actual;
        if (actualValues.isEmpty())
        {
            return;
        }
        // A missing key and a null list are treated alike. An empty licensed list passes this
        // check but then rejects every requested feature.
        if (!context.containsKey("productFeatures") || context.get("productFeatures") == null)
        {
            throw new LicenseServerResponseException("The license does not contain a licensed feature list.");
        }
        final List<String> contextValues = (List<String>) context.get("productFeatures");
        for (final String feature : actualValues)
        {
            if (!contextValues.contains(feature))
            {
                final FeatureNotLicensedException exception =
                    new FeatureNotLicensedException(String.format(
                        "The requested product feature '%s' is not licensed.",
                        feature
                    ));
                exception.setFeature(feature);
                throw exception;
            }
        }
    }

    /**
     * Check if a license created time is supplied.
     *
     * @param context License to be checked.
     * @throws ProductNotLicensedException Thrown on license violation.
     */
    protected void validateLicenseCreated(final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        // Every license must carry a licenseCreated timestamp, whatever disabledChecks says.
        if (!context.containsKey("licenseCreated"))
        {
            throw new LicenseServerResponseException("License created time missing");
        }
        final Object created = context.get("licenseCreated");
        if (created == null)
        {
            throw new LicenseServerResponseException("License created time missing");
        }
        try
        {
            // Parsed only to prove it is a zoned ISO-8601 date-time; the result is discarded.
            ZonedDateTime.parse((String) created);
        }
        catch (Exception exception)
        {
            // Any cast or parse failure is reported as a missing time and the original cause is
            // dropped.
            throw new LicenseServerResponseException("License created time missing");
        }
    }

    /**
     * Check if a license supply time is supplied.
     *
     * @param context License to be checked.
     * @throws ProductNotLicensedException Thrown on license violation.
     */
    protected void validateLicenseSupplied(final Map<String, Object> context)
        throws ProductNotLicensedException
    {
        // Same rule as licenseCreated: the key must be present, non-null and a zoned ISO-8601
        // date-time.
        if (!context.containsKey("licenseSupplied"))
        {
            throw new LicenseServerResponseException("License supplied time missing");
        }
        final Object supplied = context.get("licenseSupplied");
        if (supplied == null)
        {
            throw new LicenseServerResponseException("License supplied time missing");
        }
        try
        {
            ZonedDateTime.parse((String) supplied);
        }
        catch (Exception exception)
        {
            // Cast and parse failures are reported as a missing time, without the original cause.
            throw new LicenseServerResponseException("License supplied time missing");
        }
    }
}
