/*
 * Extends LicenseField with two string constants that name the product-version and
 * platform-version keys, and adds no behaviour.
 */
package com.obmelix.license.starface.module.api;

import com.obmelix.license.commons.api.LicenseField;

public class ModuleLicenseField extends LicenseField {

    public static final String PRODUCT_VERSION = "productVersion";
    public static final String STARFACE_VERSION = "starfaceVersion";

}
