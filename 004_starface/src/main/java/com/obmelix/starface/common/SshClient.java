package com.obmelix.starface.common;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.verification.FingerprintVerifier;
import net.schmizz.sshj.xfer.scp.SCPFileTransfer;

/**
 * Each operation opens its own connection, authenticates with the password and disconnects. No
 * connection is reused between calls.
 */
public class SshClient {

    protected final String host;
    protected final Integer port;
    protected final String username;
    protected final String passwd;
    protected final String fingerprint;

    /**
     * constructor
     */
    public SshClient(String host, Integer port, String username, String passwd, String fingerprint) {
        super();

        this.host = host;
        this.port = port;
        this.username = username;
        this.passwd = passwd;
        this.fingerprint = fingerprint;
    }

    /**
     * List all files in a directory
     *
     * @param source the directory to get a list of all contained files
     * @return a list of all contained files
     * @throws IOException can not find the files
     */
    public List<String> lsFiles(String source) throws IOException {
        // source is inserted unquoted into a shell command, so it must be a path without spaces or
        // shell characters.
        String answer = execResult(String.format("find %s -maxdepth 1 -type f", source));

        // Output "a\nb\n" gives ["a", "b"], while empty output gives an empty list. The
        // returned list has a fixed size.
        return answer.isEmpty() ? Collections.emptyList() : Arrays.asList(answer.split("\n"));
    }

    /**
     * Delete a file.
     *
     * @param path full file name
     * @return true if file was deleted
     * @throws IOException can not delete the file
     */
    public boolean removeFile(String path) throws IOException {
        // rm -f exits with 0 even when the file does not exist, so true does not prove a file was
        // there.
        return exec(String.format("rm -f %s", path));
    }

    /**
     * Rename a file
     *
     * @param source full file name
     * @param destination new file name
     * @return true if successful
     * @throws IOException can not rename
     */
    public boolean rename(String source, String destination) throws IOException {
        // Both paths are inserted unquoted into the shell command. The return value is true only
        // for exit status 0.
        return exec(String.format("mv %s %s", source, destination));
    }

    /**
     * put a file to remote location
     *
     * @param source resource to copy to the server
     * @param destination full file name on the server
     *
     * @throws IOException can not upload the file
     */
    public void put(String source, String destination) throws IOException {
        scp(source, destination, true);
    }

    /**
     * get a file from remote location
     *
     * @param source remote resource
     * @param destination full file name
     *
     * @throws IOException canot download the file
     */
    public void get(String source, String destination) throws IOException {
        scp(source, destination, false);
    }

    /**
     * SCP a file to or from remote location
     *
     * @param source source resource
     * @param destination full file name
     * @param put true to upload, false to download
     *
     * @throws IOException can not up / download the file
     */
    public void scp(String source, String destination, boolean put) throws IOException {
        // connect to server
        SSHClient ssh = new SSHClient();
        try {
            // A host key verifier is added only when a fingerprint is given; null or empty adds
            // none.
            if (fingerprint != null && !fingerprint.isEmpty()) {
                ssh.addHostKeyVerifier(FingerprintVerifier.getInstance(fingerprint));
            }
            ssh.connect(host, port);
            ssh.authPassword(username, passwd);

            // transfer the file
            SCPFileTransfer fileTransfer = ssh.newSCPFileTransfer();
            if (put) {
                fileTransfer.upload(source, destination);
            } else {
                fileTransfer.download(source, destination);
            }
        } finally {
            // disconnect
            ssh.disconnect();
        }
    }

    /**
     * Execute command on remote server
     *
     * @param cmd command to execute
     * @return true if successful
     */
    public boolean exec(String cmd) throws IOException {
        // connect to server
        SSHClient ssh = new SSHClient();
        // Starts as null so the finally block closes the session only if it was opened.
        Session session = null;
        try {
            if (fingerprint != null && !fingerprint.isEmpty()) {
                ssh.addHostKeyVerifier(FingerprintVerifier.getInstance(fingerprint));
            }
            ssh.connect(host, port);
            ssh.authPassword(username, passwd);

            session = ssh.startSession();
            // execute command
            final Session.Command sessionCommand = session.exec(cmd);

            // wait for response
            sessionCommand.join();

            // exit status 0 means success
            return (sessionCommand.getExitStatus() == 0);
        } finally {
            // clean up
            try {
                // Close errors are ignored so disconnect still runs and the result or original
                // exception is kept.
                if (session != null) {
                    session.close();
                }
            } catch (final IOException e) {
            }
            // disconnect
            ssh.disconnect();
        }
    }

    /**
     * Execute command on remote server returning command output
     *
     * @param cmd command to execute
     * @return command output
     */
    public String execResult(String cmd) throws IOException {
        // connect to server
        SSHClient ssh = new SSHClient();
        // Starts as null so the finally block closes the session only if it was opened. Only
        // stdout is returned; the exit status is not checked.
        Session session = null;
        try {
            if (fingerprint != null && !fingerprint.isEmpty()) {
                ssh.addHostKeyVerifier(FingerprintVerifier.getInstance(fingerprint));
            }
            ssh.connect(host, port);
            ssh.authPassword(username, passwd);

            session = ssh.startSession();
            // execute command
            final Session.Command sessionCommand = session.exec(cmd);

            // wait for response
            sessionCommand.join();

            // return everything written to stdout
            return IOUtils.readFully(sessionCommand.getInputStream()).toString();
        } finally {
            // clean up
            try {
                if (session != null) {
                    session.close();
                }
            } catch (final IOException e) {
            }
            // disconnect
            ssh.disconnect();
        }
    }
}
