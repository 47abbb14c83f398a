/*
 * Decrypts a refresh request with a newly generated secret key and asks the user-count bean to
 * refresh the entry for the request's product number and lowercased hardware id. Any exception is
 * written to the runtime log and swallowed, so the caller gets neither an error nor an output.
 */
package com.obmelix.license.proxy.starface.api.functions;

import com.obmelix.license.proxy.commons.api.model.RefreshRequest;
import com.obmelix.license.proxy.starface.bean.EncryptionComponentBean;
import com.obmelix.license.proxy.starface.bean.UserCountComponentBean;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;

import javax.crypto.SecretKey;

@Function
public class RefreshProduct implements IBaseExecutable {

    @InputVar
    public String encryptedRequest;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        try {

            EncryptionComponentBean ec = new EncryptionComponentBean();
            SecretKey key = ec.generateSecretKey();

            RefreshRequest request = ec.decryptRefreshRequest(key, encryptedRequest);

            // Lowercased the same way as in StartupProduct, so the id handed to refreshUser has
            // the same casing as the one passed to addUser.
            String hardwareId = request.getHardwareId().toLowerCase();

            UserCountComponentBean userCountComponent = new UserCountComponentBean(context);

            userCountComponent.refreshUser(request.getProductNo(), hardwareId);

        } catch (Exception e) {

            // Failures from decryption or the refresh end here; nothing is rethrown.
            context.getLog().error(e);

        }

    }
}
