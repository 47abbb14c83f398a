/*
 * Handles a product's encrypted startup request. It checks the product license either online,
 * using the server license key, or offline, registers the caller's hardware id in the user count,
 * and returns an encrypted Response. execute decrypts the request and calls checkLicense, which
 * builds the expected values with createActualValuesMap and gets the key from getServerLicense.
 * checkLicense leaves the licensed user limit and feature list in fields, and execute copies the
 * feature list into the response, error responses included. Each known failure maps to its own
 * ResponseCode; the response is encrypted with the same key that decrypted the request.
 */
package com.obmelix.license.proxy.starface.api.functions;

import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.LicenseExpiredException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.client.api.exception.ServerNotReachableException;
import com.obmelix.license.client.api.exception.VersionNotLicensedException;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.proxy.commons.api.enums.ResponseCode;
import com.obmelix.license.proxy.commons.api.model.Response;
import com.obmelix.license.proxy.commons.api.model.StartupRequest;
import com.obmelix.license.proxy.starface.bean.EncryptionComponentBean;
import com.obmelix.license.proxy.starface.bean.UserCountComponentBean;
import com.obmelix.license.starface.module.api.component.HardwareIdComponent;
import com.obmelix.license.starface.module.api.component.ModuleLicenseComponent;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;

import de.starface.core.component.vcloud.VCloudComponent;
import de.starface.license.manager.LicenseComponent;
import de.vertico.starface.StarfaceReleaseInfo;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.Variable;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import org.apache.commons.logging.Log;

@Function
public class StartupProduct implements IBaseExecutable {

    /**
     * Expiry window used by checkLicense: with 14, minusDays(13) is after today only when expiry
     * is at least 14 days away. For example, expiry in 14 days returns at once, while expiry in 13
     * days triggers a reload.
     */
    private static final int MAIL_WARNING_BEFORE_DAYS = 14;

    /**
     * Module input variable that holds the uploaded license file; checkLicense resets it to ""
     * after importing the file.
     */
    private static final String GUI_LICENCE_FILE_FIELD = "GUI_LIZENZDATEI";

    @InputVar
    public String encryptedRequest;

    /**
     * When true, checkLicense adds "cloudReady" to the checks the license validation skips.
     */
    @InputVar
    public boolean ignoreCloud;

    /**
     * When true, the "starfaceVersion" check is skipped during validation.
     */
    @InputVar
    public boolean ignoreStarfaceVersion;

    /**
     * Selects loadValidatedLicenseOffline, makes getServerLicense return null and skips the
     * near-expiry reload.
     */
    @InputVar
    public boolean offlineMode = false;

    /**
     * Resource name resolved through findResourceFile; when non-empty, its bytes are stored as the
     * product's license file before validation.
     */
    @InputVar(type = VariableType.FILE_RESOURCE)
    public String licenseFileFromGui;

    @OutputVar
    public String encryptedResponse;

    /**
     * Kept in a field because checkLicense also logs through it.
     */
    private Log log;
    /**
     * Set by checkLicense from the license's "maxAllowedUsers"; it stays null if the license lacks
     * that key and is passed as-is to addUser.
     */
    private Integer licensedUsers;
    /**
     * Null unless checkLicense reached the "productFeatures" read, so responses for earlier
     * failures carry no feature list.
     */
    private List<String> licensedFeatures;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        log = context.getLog();

        EncryptionComponentBean ec = new EncryptionComponentBean();
        // Created outside the try, so a failure here leaves execute without producing any
        // response.
        SecretKey key = ec.generateSecretKey();

        LocalDate validUntil = null;
        // Empty until the request is decrypted, so the final log line still has a value when
        // decryption fails.
        String instance = "";

        Response response;

        try {
            StartupRequest request = ec.decryptStartupRequest(key, encryptedRequest);

            instance = request.getHardwareId().toLowerCase();
            String features = request.getProductFeatures();

            if (features != null && !features.isEmpty()) {
                log.info(String.format("Received startup request from %s for %s version %s with features %s", instance, request.getProductNo(), request.getProductVersion(), features));
            } else {
                log.info(String.format("Received startup request from %s for %s version %s", instance, request.getProductNo(), request.getProductVersion()));
            }

            validUntil = checkLicense(context, request);

            // licensedFeatures was filled in by checkLicense as a side effect.
            response = new Response(ResponseCode.OK, validUntil, null, null, null, null, licensedFeatures);

        } catch (LicenseExpiredException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.LICENSE_EXPIRED, e.getExpiryDate(), null, null, null, null, licensedFeatures);

        } catch (VersionNotLicensedException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.VERSION_NOT_LICENSED, null, e.getLicensedVersion(), null, null, null, licensedFeatures);

        } catch (ModuleVersionTooOldException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.VERSION_TOO_OLD, null, null, e.getStarfaceVersion(), null, null, licensedFeatures);

        } catch (ModuleVersionTooNewException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.VERSION_TOO_NEW, null, null, e.getStarfaceVersion(), null, null, licensedFeatures);

        } catch (LicenseServerResponseException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.SERVER_RESPONSE_ERROR, null, null, null, null, null, licensedFeatures);

        } catch (ServerNotReachableException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.SERVER_NOT_REACHABLE, null, null, null, null, null, licensedFeatures);

        } catch (MaxAllowedUsersException e) {

            log.error(e.getMessage());
            // Reports both the requested and the licensed user counts carried by the exception.
            response = new Response(ResponseCode.MAX_USERS_EXCEEDED, null, null, null, e.getRequestedUsers(), e.getLicensedUsers(), licensedFeatures);

        } catch (FeatureNotLicensedException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.FEATURE_NOT_LICENSED, null, null, null, null, null, licensedFeatures);

        } catch (FeatureNotCloudReadyException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.FEATURE_NOT_CLOUD_READY, null, null, null, null, null, licensedFeatures);

        } catch (ProductNotCloudReadyException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.PRODUCT_NOT_CLOUD_READY, null, null, null, null, null, licensedFeatures);

        } catch (ProductNotLicensedException e) {

            log.error(e.getMessage());
            response = new Response(ResponseCode.PRODUCT_NOT_LICENSED, null, null, null, null, null, licensedFeatures);

        } catch (NoSuchFileException e) {

            log.error("License file not found.");
            response = new Response(ResponseCode.NO_SUCH_FILE, null, null, null, null, null, licensedFeatures);

        } catch (BadFeelingException | GenerateSecretKeyException | NoSuchMethodError e) {

            // NoSuchMethodError is an Error, caught alongside the two exceptions and likewise
            // mapped to BAD_FEELING. Exception types not listed here propagate out of execute, and
            // no encryptedResponse is set.
            log.error(e.fillInStackTrace());
            response = new Response(ResponseCode.BAD_FEELING, null, null, null, null, null, licensedFeatures);

        }

        log.info(String.format("Reponded %s to %s.", response.getCode(), instance));

        encryptedResponse = ec.encryptResponse(key, response);

    }

    /**
     * Validates the license, stores the user limit and features in fields, registers the hardware
     * id, and returns the expiry date, or null when the license has none.
     */
    @SuppressWarnings("unchecked")
    private LocalDate checkLicense(IRuntimeEnvironment context, StartupRequest request) throws Exception {
        String productNo = request.getProductNo();
        String hardwareId = request.getHardwareId().toLowerCase();

        String serverLicense = getServerLicense(context);
        UserCountComponentBean userCountComponent = new UserCountComponentBean(context);

        Map<String, Object> actualValues = createActualValuesMap(context, request);

        ModuleLicenseComponent mlc = new ModuleLicenseComponent();

        Map<String, Object> license;

        List<String> ignoreChecks = new ArrayList<>(3);
        // The license's user limit is never compared against actualValues, where it is 0; it is
        // enforced through addUser below instead.
        ignoreChecks.add("maxAllowedUsers");

        if (ignoreCloud) {
            ignoreChecks.add("cloudReady");
        }

        if (ignoreStarfaceVersion) {
            ignoreChecks.add("starfaceVersion");
        }

        // An uploaded file is stored before loading, so the load below already validates the new
        // license.
        if (licenseFileFromGui != null && !licenseFileFromGui.isEmpty()) {
            Path file = context.findResourceFile(licenseFileFromGui).toPath();
            byte[] encryptedLicense = Files.readAllBytes(file);
            mlc.writeLicenseFile(productNo, encryptedLicense);
            file.toFile().delete();
            // set GUI_LICENCE_FILE_FIELD input field to ""
            Module module = context.getInvocationInfo().getModule();
            ModuleInstance instance = context.getInvocationInfo().getModuleInstance();
            Variable variable = module.getInputVar(GUI_LICENCE_FILE_FIELD);
            // The clear is skipped when the module does not declare the GUI variable.
            if (variable != null) {
                instance.setInputValue(GUI_LICENCE_FILE_FIELD, "", variable.getValueByReference());
            }
        }

        if (offlineMode) {
            log.info(String.format("Module is in offline mode. Use the following hardware-id of your STARFACE to obtain a license file: %s", new HardwareIdComponent().getHardwareId()));
            // In offline mode, serverLicense is null and validation relies on the stored license
            // file.
            license = mlc.loadValidatedLicenseOffline(actualValues, ignoreChecks);
        } else {
            license = mlc.loadValidatedLicense(serverLicense, actualValues, ignoreChecks);
        }

        // Unchecked casts: the license map is expected to hold an Integer and a List of Strings
        // under these keys.
        if (license.containsKey("maxAllowedUsers")) {
            licensedUsers = (Integer) license.get("maxAllowedUsers");
        }

        if (license.containsKey("productFeatures")) {
            licensedFeatures = (List<String>) license.get("productFeatures");
        }

        // If the user limit is hit, the license is reloaded once, since it may now allow more
        // users, and addUser is retried; a second MaxAllowedUsersException reaches execute as
        // MAX_USERS_EXCEEDED.
        try {
            userCountComponent.addUser(productNo, hardwareId, licensedUsers);
        } catch (MaxAllowedUsersException e) {
            license = mlc.reloadValidatedLicense(serverLicense, actualValues, ignoreChecks);
            if (license.containsKey("maxAllowedUsers")) {
                licensedUsers = (Integer) license.get("maxAllowedUsers");
            }
            userCountComponent.addUser(productNo, hardwareId, licensedUsers);
        }

        // A missing or null "validUntil" means the license has no expiry, so null is returned.
        if (!license.containsKey("validUntil")) {
            return null;
        }

        Object validUntilObj = license.get("validUntil");

        if (validUntilObj == null) {
            return null;
        }

        // LocalDate.parse expects an ISO date such as 2030-01-31.
        LocalDate validUntil = LocalDate.parse((String) validUntilObj);

        // Returns at once when expiry is at least MAIL_WARNING_BEFORE_DAYS away; closer dates fall
        // through to a reload.
        if (validUntil.minusDays(MAIL_WARNING_BEFORE_DAYS - 1).isAfter(LocalDate.now())) {
            return validUntil;
        }

        // Online only: the reload can pick up a renewed license. If it fails with one of the
        // caught types, the error is logged and the checks below reuse the license already loaded.
        if (!offlineMode) {
            try {
                license = mlc.reloadValidatedLicense(serverLicense, actualValues, ignoreChecks);
            } catch (ProductNotLicensedException | BadFeelingException | RuntimeException e) {
                log.error(e.getMessage(), e);
            }

            if (!license.containsKey("validUntil")) {
                return null;
            }

            validUntilObj = license.get("validUntil");

            if (validUntilObj == null) {
                return null;
            }

            validUntil = LocalDate.parse((String) validUntilObj);

            if (validUntil.minusDays(MAIL_WARNING_BEFORE_DAYS - 1).isAfter(LocalDate.now())) {
                return validUntil;
            }
        }

        // Still close to expiry, or in offline mode, the near date is returned unchanged to
        // execute.
        return validUntil;
    }

    /**
     * Returns the platform's server license key; the result is null in offline mode or when no
     * server license exists.
     */
    private String getServerLicense(IRuntimeEnvironment context) {
        LicenseComponent lc = context.provider().fetch(LicenseComponent.class);

        if (!offlineMode && lc.getServerLicense() != null) {
            return lc.getServerLicense().getLicenseKey();
        }

        return null;
    }

    /**
     * Builds the values the license is validated against, keyed by license field name.
     */
    private Map<String, Object> createActualValuesMap(IRuntimeEnvironment context, StartupRequest request) {
        String productNo = request.getProductNo();
        String productVersion = request.getProductVersion();
        String productFeatures = request.getProductFeatures();
        List<String> requestedFeatures;

        if (productFeatures != null && !productFeatures.isEmpty()) {
            // Splits on commas, trims, and drops blanks; for example "a, ,b" becomes [a, b].
            String[] requestedFeaturesArr = productFeatures.split(",");
            requestedFeatures = new ArrayList<>(requestedFeaturesArr.length);
            for (String feature : requestedFeaturesArr) {
                String trimmed = feature.trim();
                if (!trimmed.isEmpty()) {
                    requestedFeatures.add(trimmed);
                }
            }
        } else {
            requestedFeatures = Collections.emptyList();
        }

        Map<String, Object> result = new HashMap<>();

        result.put("productNo", productNo);
        result.put("maxProductVersion", productVersion);
        // Compared to the license only when ignoreCloud is false.
        result.put("cloudReady", context.provider().fetch(VCloudComponent.class).isEnabled());
        // The same requested-feature list is used both for the cloud check and for the
        // licensed-feature check.
        result.put("cloudReadyFeatures", requestedFeatures);

        // Today's date, so validation compares expiry against the current day.
        result.put("validUntil", LocalDate.now());
        // Placeholder only, since "maxAllowedUsers" is always in ignoreChecks.
        result.put("maxAllowedUsers", 0);
        result.put("productFeatures", requestedFeatures);
        // The request's version fills both "maxProductVersion" and "productVersion".
        result.put("productVersion", productVersion);
        result.put("starfaceVersion", StarfaceReleaseInfo.getVersion());

        return result;
    }
}
