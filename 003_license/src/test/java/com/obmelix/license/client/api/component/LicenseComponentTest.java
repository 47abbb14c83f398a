/*
 * Tests LicenseComponent against a local HTTP server that refuses every request, with license
 * files kept in a temporary folder. Online, both load and reload must post once each and turn the
 * 403 into LicenseServerResponseException. After the server stops, the same URL gives
 * ServerNotReachableException. Offline, a missing file and an unreadable file give different
 * exceptions.
 */
package com.obmelix.license.client.api.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.ServerNotReachableException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.starface.module.validation.StarfaceVersionValidator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseComponentTest {

    @TempDir
    Path licenseDir;

    private final LicenseComponent lc = new LicenseComponent(new SymmetricEncryptionComponent(),
            new StarfaceVersionValidator(), "hardware id");
    private final Map<String, Object> product = Map.of("productNo", "P-1");

    @Test
    void refusingAndUnreachableServer() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.incrementAndGet();
            }
            // Every request gets 403; -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
        try {
            assertThrows(LicenseServerResponseException.class,
                    () -> lc.loadValidatedLicense("agent", url, "customer", licenseDir.toString(), product, List.of()));
            assertThrows(LicenseServerResponseException.class,
                    () -> lc.reloadValidatedLicense("agent", url, "customer", licenseDir.toString(), product, List.of()));
            // Exactly two posts means one per call, with no repeat after the refusal.
            assertEquals(2, posts.get());
        } finally {
            server.stop(0);
        }
        assertThrows(ServerNotReachableException.class,
                () -> lc.loadValidatedLicense("agent", url, "customer", licenseDir.toString(), product, List.of()));
    }

    @Test
    void offlineWithoutOrWithCorruptFile() throws Exception {
        assertThrows(NoSuchFileException.class,
                () -> lc.loadValidatedLicenseOffline(licenseDir.toString(), product, List.of()));
        // Writes 64 bytes for product P-1 that the component cannot read as a license, so the
        // offline load ends in BadFeelingException.
        lc.writeLicenseFile(licenseDir.toString(), "P-1", new byte[64]);
        assertThrows(BadFeelingException.class,
                () -> lc.loadValidatedLicenseOffline(licenseDir.toString(), product, List.of()));
    }
}
