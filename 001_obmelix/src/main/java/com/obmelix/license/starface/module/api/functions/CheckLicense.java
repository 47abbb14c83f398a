/*
 * Runs as a module function that validates the module's license and then either fills the
 * licensed-features and user-limit outputs, mails a warning, or disables the running module
 * instance. execute builds the runtime facts with createActualValuesMap and imports an uploaded
 * license file if one is given. It then asks ModuleLicenseComponent for a validated license map,
 * either with the server license key or offline. When that license ends within 13 days, online
 * mode reloads it once and checks again before a warning mail goes out. Each handled validation
 * failure sends a matching mail and calls deactivateThisInstance, which always ends execution by
 * throwing ExitException.
 */
package com.obmelix.license.starface.module.api.functions;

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
import com.obmelix.license.starface.module.api.component.HardwareIdComponent;
import com.obmelix.license.starface.module.api.component.ModuleLicenseComponent;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;
import com.obmelix.license.starface.module.bean.WarningMailComponent;

import de.starface.core.component.vcloud.VCloudComponent;
import de.starface.license.manager.LicenseComponent;
import de.vertico.starface.StarfaceReleaseInfo;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;
import de.vertico.starface.module.core.model.Variable;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.ExitException;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

@Function
public class CheckLicense implements IBaseExecutable {

    /**
     * Warning window: execute carries on to the mail step only when validUntil minus 13 days is
     * not after today, so a license ending in 14 days gets no mail and one ending in 13 days does.
     */
    private static final int MAIL_WARNING_BEFORE_DAYS = 14;

    /**
     * Name of the module input variable that is reset to an empty value after an uploaded license
     * file has been imported.
     */
    private static final String GUI_LICENCE_FILE_FIELD = "GUI_LIZENZDATEI";

    @InputVar
    public String productNo;
    @InputVar
    public String productVersion;
    @InputVar
    public String productFeatures;
    /**
     * Current user count, passed under maxAllowedUsers in the actual values that the license is
     * checked against.
     */
    @InputVar
    public int users;
    /**
     * When true, "cloudReady" is added to the list of checks the license component is asked to
     * skip; ignoreStarfaceVersion does the same for "starfaceVersion".
     */
    @InputVar
    public boolean ignoreCloud;
    @InputVar
    public boolean ignoreStarfaceVersion;
    /**
     * Offline mode leaves serverLicense null, logs the hardware id and validates through
     * loadValidatedLicenseOffline instead of the server key; it also skips the reload step near
     * the end.
     */
    @InputVar
    public boolean offlineMode = false;

    /**
     * Name of an uploaded resource file; when it is non-empty, its bytes are stored as this
     * product's license file and the upload is deleted.
     */
    @InputVar(type = VariableType.FILE_RESOURCE)
    public String licenseFileFromGui;

    /**
     * Stays an empty list unless the validated license carries a non-null productFeatures entry.
     */
    @OutputVar(type = VariableType.LIST)
    public List<String> licensedFeatures = Collections.emptyList();
    /**
     * Stays 0 unless the license carries a non-null maxAllowedUsers entry, which is cast to
     * Integer.
     */
    @OutputVar(type = VariableType.NUMBER)
    public int maxAllowedUsers = 0;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        Log log = context.getLog();
        String serverLicense = null;
        try {
            LicenseComponent lc = context.provider().fetch(LicenseComponent.class);
            // The key is read only when online and a server license exists; otherwise null is
            // handed to loadValidatedLicense.
            if (!offlineMode) {
                if (lc.getServerLicense() != null) {
                    serverLicense = lc.getServerLicense().getLicenseKey();
                }
            }

            Map<String, Object> actualValues = createActualValuesMap(context);

            ModuleLicenseComponent mlc = new ModuleLicenseComponent();

            // Each entry is a key also used in actualValues and names a check the license
            // component is asked to skip.
            List<String> ignoreChecks = new ArrayList<>(2);
            if (ignoreCloud) {
                ignoreChecks.add("cloudReady");
            }
            if (ignoreStarfaceVersion) {
                ignoreChecks.add("starfaceVersion");
            }

            Map<String, Object> license;

            if (licenseFileFromGui != null && !licenseFileFromGui.isEmpty()) {
                Path file = context.findResourceFile(licenseFileFromGui).toPath();
                // The file is read whole into memory and handed to writeLicenseFile under
                // productNo before the upload is deleted, so a failing read or write leaves the
                // upload in place. A missing upload raises NoSuchFileException, which the outer
                // handler reports as a missing license file.
                byte[] encryptedLicense = Files.readAllBytes(file);
                mlc.writeLicenseFile(productNo, encryptedLicense);
                file.toFile().delete();

                Module module = context.getInvocationInfo().getModule();
                ModuleInstance instance = context.getInvocationInfo().getModuleInstance();
                Variable variable = module.getInputVar(GUI_LICENCE_FILE_FIELD);
                // The input is cleared only when the module declares it; the empty value is set on
                // this instance with the variable's by-reference setting.
                if (variable != null) {
                    instance.setInputValue(GUI_LICENCE_FILE_FIELD, "", variable.getValueByReference());
                }
            }

            if (offlineMode) {
                log.info(String.format("Module is in offline mode. Use the following hardware-id of your STARFACE to obtain a license file: %s",
                        new HardwareIdComponent().getHardwareId()));

                license = mlc.loadValidatedLicenseOffline(actualValues, ignoreChecks);
            } else {
                license = mlc.loadValidatedLicense(serverLicense, actualValues, ignoreChecks);
            }

            // Outputs are taken from the license map only when the key is present with a non-null
            // value, so the defaults survive otherwise.
            if (license.containsKey("productFeatures") &&
                    license.get("productFeatures") != null) {
                @SuppressWarnings("unchecked")
                List<String> features = (List) license.get("productFeatures");
                this.licensedFeatures = features;
            }
            if (license.containsKey("maxAllowedUsers") &&
                    license.get("maxAllowedUsers") != null) {
                int maxAllowedUsers = (Integer) license.get("maxAllowedUsers");
                this.maxAllowedUsers = maxAllowedUsers;
            }
            // A license without a validUntil entry, or with a null one, gets no expiry handling,
            // so execute ends here with no mail.
            if (!license.containsKey("validUntil")) {
                return;
            }
            Object validUntilObj = license.get("validUntil");
            if (validUntilObj == null) {
                return;
            }
            // LocalDate.parse needs ISO yyyy-MM-dd text; a DateTimeParseException is not among the
            // handled exceptions and leaves execute.
            LocalDate validUntil = LocalDate.parse((String) validUntilObj);
            // Example: with 20 days left, minusDays(13) lands 7 days ahead and is after today, so
            // nothing is sent; with 10 days left it lands 3 days back and execution continues.
            if (validUntil.minusDays(MAIL_WARNING_BEFORE_DAYS - 1).isAfter(LocalDate.now())) {
                return;
            }
            // Online, the license is fetched again and the same missing-date and window checks are
            // repeated on the fresh map, so the mail is sent only if the reloaded license still
            // ends within the window.
            if (!offlineMode) {
                try {
                    license = mlc.reloadValidatedLicense(serverLicense, actualValues, ignoreChecks);
                } catch (ProductNotLicensedException | BadFeelingException | RuntimeException e) {
                    log.error(e.getMessage(), e);
                }
                if (!license.containsKey("validUntil")) {
                    return;
                }
                validUntilObj = license.get("validUntil");
                if (validUntilObj == null) {
                    return;
                }
                validUntil = LocalDate.parse((String) validUntilObj);
                if (validUntil.minusDays(MAIL_WARNING_BEFORE_DAYS - 1).isAfter(LocalDate.now())) {
                    return;
                }
            }

            // The date here is at most 13 days ahead, so the period has no month part and getDays
            // gives the whole day count. Example: 5 days left gives 5 and an expiration warning;
            // ending today gives 0 and an expired warning, as does any past date.
            final long days = Period.between(LocalDate.now(), validUntil).getDays();
            if (days > 0) {
                new WarningMailComponent(context).sendExpirationWarning(validUntil);
            } else {
                new WarningMailComponent(context).sendExpiredWarning(validUntil);
            }
        } catch (LicenseExpiredException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendExpiredWarning(e.getExpiryDate());
            deactivateThisInstance(context);
        } catch (VersionNotLicensedException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendVersionNotLicensedWarning(e.getUsedVersion(), e.getLicensedVersion());
            deactivateThisInstance(context);
        } catch (ModuleVersionTooOldException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendVersionTooOldWarning(e.getModuleVersion(), e.getStarfaceVersion());
            deactivateThisInstance(context);
        } catch (ModuleVersionTooNewException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendVersionTooNewWarning(e.getModuleVersion(), e.getStarfaceVersion());
            deactivateThisInstance(context);
        } catch (LicenseServerResponseException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendLicenseServerResponseWarning();
            deactivateThisInstance(context);
        } catch (ServerNotReachableException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendServerNotReachableWarning();
            deactivateThisInstance(context);
        } catch (MaxAllowedUsersException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendMaxAllowedUsersWarning(e);
            deactivateThisInstance(context);
        } catch (FeatureNotLicensedException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendFeatureNotLicensedWarning(e);
            deactivateThisInstance(context);
        } catch (FeatureNotCloudReadyException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendFeatureNotCloudReadyWarning(e);
            deactivateThisInstance(context);
        } catch (ProductNotCloudReadyException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendProductNotCloudReadyWarning(e);
            deactivateThisInstance(context);
        } catch (ProductNotLicensedException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendNoLicenseFileWarning();
            deactivateThisInstance(context);
        } catch (NoSuchFileException e) {
            log.error("License file not found.");
            new WarningMailComponent(context).sendNoLicenseFileWarning();
            deactivateThisInstance(context);
        } catch (NoSuchMethodError e) {
            log.error(e.fillInStackTrace());
            new WarningMailComponent(context).sendBadFeelingWarning();
            deactivateThisInstance(context);
        } catch (BadFeelingException e) {
            log.error(e.fillInStackTrace());
            new WarningMailComponent(context).sendBadFeelingWarning();
            deactivateThisInstance(context);
        }
    }

    /**
     * Builds the facts the license is validated against: product number and version, user count,
     * today's date, the platform version, whether the cloud component is enabled, and the
     * requested features.
     */
    public Map<String, Object> createActualValuesMap(IRuntimeEnvironment context) {
        List<String> features;
        if (productFeatures == null || productFeatures.isEmpty()) {
            features = Collections.emptyList();
        } else {
            // Splitting on commas and dropping blank pieces turns " a, ,b" into [a, b]; a null or
            // empty input gives an empty immutable list.
            String[] split = productFeatures.split(",");
            features = new ArrayList<>(split.length);
            for (String feature : split) {
                String trimmed = feature.trim();
                if (!trimmed.isEmpty()) {
                    features.add(trimmed);
                }
            }
        }

        Map<String, Object> actualValues = new HashMap<>();
        actualValues.put("productNo", productNo);
        // productVersion is put under both maxProductVersion and productVersion.
        actualValues.put("maxProductVersion", productVersion);
        actualValues.put("cloudReady", context.provider().fetch(VCloudComponent.class).isEnabled());
        actualValues.put("cloudReadyFeatures", features);
        // Today's date as a LocalDate, while the license's own validUntil comes back as a string.
        actualValues.put("validUntil", LocalDate.now());
        actualValues.put("maxAllowedUsers", users);
        // The same list instance backs both productFeatures and cloudReadyFeatures.
        actualValues.put("productFeatures", features);
        actualValues.put("productVersion", productVersion);
        actualValues.put("starfaceVersion", StarfaceReleaseInfo.getVersion());
        return actualValues;
    }

    /**
     * Turns this module instance off in the registry if it is still enabled, and in every case
     * ends execution by throwing ExitException.
     */
    private void deactivateThisInstance(IRuntimeEnvironment context) throws Exception {
        ModuleInstance instance = context.getInvocationInfo().getModuleInstance();
        if (!instance.getDisabled()) {
            ModuleRegistry moduleRegistry = context.provider().fetch(ModuleRegistry.class);
            // activateModuleInstance is called with false on the editable project, and the loop
            // below then writes that project back with updateModuleInstance.
            ModuleInstanceProject project = moduleRegistry.getInstance4Edit(instance.getId());
            moduleRegistry.activateModuleInstance(project, false);
            /*
               Retry updating the registry while it refuses the update, giving up after
               about one minute (600 attempts, 100 ms apart).
            */

            for (int i = 0; i < 600; i++) {
                try {
                    // The sleep comes before each attempt, including the first, so even a
                    // successful first update waits 100 ms. If all attempts fail, the loop ends
                    // quietly.
                    Thread.sleep(100);
                    moduleRegistry.updateModuleInstance(project);
                    break;
                } catch (IllegalStateException | InterruptedException e) {
                    continue;
                }
            }

        }
        // Thrown even when the instance was already disabled or the update never succeeded.
        throw new ExitException();
    }

}
