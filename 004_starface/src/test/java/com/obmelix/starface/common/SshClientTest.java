/*
 * Tests SshClient against an embedded Apache MINA sshd server on the loopback interface that
 * accepts one user and password. The server runs commands through "sh -c" and handles scp. The
 * client pins the server's host key fingerprint. The test copies a file up, lists, renames, copies
 * it back, runs commands, removes it, and checks that a client expecting another fingerprint
 * fails.
 */
package com.obmelix.starface.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SshClientTest {

    @TempDir
    Path dir;

    @Test
    void runsCommandsAndCopiesFiles() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which server.getPort() returns after start.
        server.setPort(0);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey"));
        server.setKeyPairProvider(keys);
        server.setPasswordAuthenticator((user, pw, session) -> "user".equals(user) && "secret".equals(pw));
        // scp commands are handled by the scp factory; any other command runs in a shell, so exit
        // codes and output are real.
        server.setCommandFactory(new ScpCommandFactory.Builder().withDelegate(
                (channel, cmd) -> new ProcessShellFactory("sh", "sh", "-c", cmd).createShell(channel)).build());
        server.start();
        try {
            // The host key generated by the server is fingerprinted and given to the client as the
            // expected key.
            String fingerprint = KeyUtils.getFingerPrint(keys.loadKeys(null).iterator().next().getPublic());
            SshClient ssh = new SshClient("127.0.0.1", server.getPort(), "user", "secret", fingerprint);

            Path remote = Files.createDirectory(dir.resolve("remote"));
            Path local = Files.writeString(dir.resolve("local.txt"), "hello");
            ssh.put(local.toString(), remote.resolve("a.txt").toString());
            // lsFiles returns full paths, not bare file names.
            assertEquals(List.of(remote.resolve("a.txt").toString()), ssh.lsFiles(remote.toString()));

            assertTrue(ssh.rename(remote.resolve("a.txt").toString(), remote.resolve("b.txt").toString()));
            // Renaming a file that no longer exists returns false rather than throwing.
            assertFalse(ssh.rename(remote.resolve("a.txt").toString(), remote.resolve("c.txt").toString()));
            ssh.get(remote.resolve("b.txt").toString(), dir.resolve("back.txt").toString());
            assertEquals("hello", Files.readString(dir.resolve("back.txt")));
            // The trailing "; echo" adds the newline, so the result holds the command's whole
            // output.
            assertEquals("hello\n", ssh.execResult("cat " + remote.resolve("b.txt") + "; echo"));

            assertTrue(ssh.removeFile(remote.resolve("b.txt").toString()));
            assertFalse(Files.exists(remote.resolve("b.txt")));
            assertEquals(List.of(), ssh.lsFiles(remote.toString()));
            assertTrue(ssh.exec("true"));
            // exec reports the exit status: true for 0, false for non-zero.
            assertFalse(ssh.exec("false"));

            SshClient stranger = new SshClient("127.0.0.1", server.getPort(), "user", "secret",
                    "SHA256:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
            // A fingerprint that does not match the server's key fails the connection with an
            // IOException.
            assertThrows(IOException.class, () -> stranger.exec("true"));
        } finally {
            // Stops the server immediately, even if the test failed.
            server.stop(true);
        }
    }
}
