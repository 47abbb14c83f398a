/*
 * Builds a hashed hardware ID. The constructor reads the platform's own hardware ID once and
 * registers the BouncyCastle provider. getHardwareId then appends the hex MAC address of each
 * network interface it can read and returns the SHA-256 digest of the whole string as hex.
 */
package com.obmelix.license.starface.module.api.component;

import de.starface.core.component.StarfaceComponentProvider;
import de.starface.license.manager.LicenseComponent;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * Derive a STARFACE module specific hardware ID from STARFACE's hardware ID and the system's MAC addresses.
 */
public class HardwareIdComponent {

    /**
     * Fetched once at construction, so an existing instance does not see later changes to the
     * platform ID.
     */
    private final String starfaceHardwareId;

    public HardwareIdComponent() {
        StarfaceComponentProvider scp = StarfaceComponentProvider.getInstance();
        LicenseComponent starfaceLicenseComponent = scp.fetch(LicenseComponent.class);
        starfaceHardwareId = starfaceLicenseComponent.getHardwareId();
        // Must run before createSha256Hash, which asks for the digest by the provider name BC.
        Security.addProvider(new BouncyCastleProvider());
    }

    public String getHardwareId() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        StringBuilder sb = new StringBuilder(starfaceHardwareId);
        while (interfaces.hasMoreElements()) {
            try {
                // An exception from one interface is swallowed, so that interface adds nothing to
                // the string; for example, ID ABC plus MAC 00:11:22:33:44:55 gives the input
                // ABC001122334455.
                sb.append(Hex.toHexString(interfaces.nextElement().getHardwareAddress()));
            } catch (Exception ignored) { }
        }
        return createSha256Hash(sb.toString());
    }

    private String createSha256Hash(String string) {
        try {
            return Hex.toHexString(MessageDigest.getInstance("SHA-256", "BC").digest(string.getBytes()));
        } catch (NoSuchAlgorithmException | NoSuchProviderException impossible) {
            throw new RuntimeException(String.format("Could not create SHA-256 hash from '%s'", string), impossible);
        }
    }

}
