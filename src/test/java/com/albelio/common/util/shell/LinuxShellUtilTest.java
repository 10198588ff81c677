/*
 * Starts an Apache SSHD server on the loopback address with password login, shell commands run by
 * /bin/sh and SCP over the local filesystem, then checks LinuxShellUtil's command execution, a
 * failed login and an upload-download round trip. user.home points at a temporary directory whose
 * known_hosts holds the generated host key, and it is restored afterwards.
 */
package com.albelio.common.util.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.Test;

public class LinuxShellUtilTest {

	@Test
	public void executeAndCopyFilesOverSsh() throws Exception {
		KeyPair hostKey = KeyUtils.generateKeyPair(KeyPairProvider.SSH_RSA, 2048);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// The LinuxShellUtil calls take a host but no port, so the server listens on SSH's default
		// port 22.
		sshd.setPort(22);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		// Any user name is accepted; only the password decides the login.
		sshd.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
		// The SCP factory handles scp commands itself and passes every other command to the
		// delegate, which runs it with /bin/sh -c so that pipes work.
		sshd.setCommandFactory(new ScpCommandFactory.Builder()
				.withDelegate((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel))
				.build());
		// Rooting the virtual filesystem at / makes SCP paths plain local absolute paths, so
		// remote.txt lands in the temporary home.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(Paths.get("/")));
		sshd.start();
		File home = Files.createTempDirectory("home").toFile();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			File ssh = new File(home, ".ssh");
			ssh.mkdir();
			Files.write(new File(ssh, "known_hosts").toPath(), Collections.singleton("127.0.0.1 " + PublicKeyEntry.toString(hostKey.getPublic())));
			assertEquals("HELLO\n", LinuxShellUtil.execute("root", "secret", "127.0.0.1", "echo hello | tr a-z A-Z"));
			// A rejected password gives null, not an exception.
			assertNull(LinuxShellUtil.execute("root", "wrong", "127.0.0.1", "echo hello"));
			File local = new File(home, "local.txt");
			Files.write(local.toPath(), "contents\n".getBytes(StandardCharsets.UTF_8));
			String remote = new File(home, "remote.txt").getPath();
			// Both transfers take the remote path before the local one; the download reading back
			// the uploaded bytes proves the round trip.
			LinuxShellUtil.fileUpload("root", "secret", "127.0.0.1", remote, local.getPath());
			File back = new File(home, "back.txt");
			LinuxShellUtil.fileDownload("root", "secret", "127.0.0.1", remote, back.getPath());
			assertEquals("contents\n", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
		} finally {
			System.setProperty("user.home", userHome);
			sshd.stop();
		}
	}
}
