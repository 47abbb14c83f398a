/*
 * Defines string constants only, with no methods or state; each value is a camel-case field name
 * for license data, so code that reads or writes these fields stays consistent by using the
 * constants rather than literal strings.
 */
package com.obmelix.license.commons.api;

public class LicenseField {

	public final static String PRODUCT_NO = "productNo";
	public final static String CLOUD_READY = "cloudReady";
	public final static String MAX_ALLOWED_USERS = "maxAllowedUsers";
	public final static String VALID_UNTIL = "validUntil";
	public final static String VALID_UNTIL_DELAY = "validUntilDelay";
	public final static String MIN_STARFACE_VERSION_MAP = "minStarfaceVersions";
	public final static String MAX_STARFACE_VERSION_MAP = "maxStarfaceVersions";
	public final static String LICENCE_CREATED = "licenseCreated";
	public final static String LICENCE_SUPPLIED = "licenseSupplied";
	
	public final static String PRODUCT_HAS_FEATURES = "productHasFeatures";
	public final static String PRODUCT_FEATURE_LIST = "productFeatures";
	public final static String CLOUD_READY_FEATURE_LIST = "cloudReadyFeatures";
	public final static String MAX_PRODUCT_VERSION = "maxProductVersion";

}
