/*
 * Builds a machine fingerprint by joining the STARFACE license hardware id with the hex form of
 * each network interface's hardware address, then returning the hex SHA-256 digest of that string.
 * The constructor reads the hardware id once and registers the Bouncy Castle provider, which
 * createSha256Hash later requests by the name "BC". The hash step therefore relies on the
 * constructor having run first.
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
 * Creates and returns a SHA-256 hash made of:
 *
 * - STARFACE hardwareId
 * - ALL available MAC addresses
 *
 */
public class HardwareIdComponent {

    /**
     * Read once in the constructor, so a later change in the platform's hardware id shows up only
     * in new instances.
     */
    private final String starfaceHardwareId;

    public HardwareIdComponent() {
        final LicenseComponent licenseComponent = (LicenseComponent) StarfaceComponentProvider.getInstance().fetch(LicenseComponent.class);
        this.starfaceHardwareId = licenseComponent.getHardwareId();
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Addresses are appended in enumeration order with no separator, so a reordered interface
     * list, or an added or removed interface with an address, changes the hash. An interface whose
     * address lookup or encoding throws adds nothing.
     */
    public String getHardwareId() throws SocketException {
        final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        final StringBuilder stringBuilder = new StringBuilder(starfaceHardwareId);
        while (networkInterfaces.hasMoreElements()) {
            try {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                final byte[] address = networkInterface.getHardwareAddress();
                stringBuilder.append(Hex.toHexString(address));
            } catch (final Exception e) {
                // no mac -> ignore
            }
        }
        return createSha256Hash(stringBuilder.toString());
    }

    private String createSha256Hash(final String input) {
        try {
            final MessageDigest sha256 = MessageDigest.getInstance("SHA-256", "BC");
            final byte[] sha256Hash = sha256.digest(input.getBytes());
            return Hex.toHexString(sha256Hash);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException(String.format("Could not create SHA-256 hash from '%s'", input), e);
        }
    }
}
