/*
 * Runs a single remote shell command or one SCP file copy over SSH with password login. Each call
 * opens its own connection, checks the host key against the loaded known-hosts entries,
 * authenticates, and does its one task. It closes everything in finally, and failures are printed
 * rather than thrown.
 */
package com.albelio.common.util.shell;

import java.io.IOException;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.xfer.scp.SCPFileTransfer;

public final class LinuxShellUtil {

    /**
     * @param username 用户名
     * @param password 密码
     * @param ip       IP地址
     * @param cmd      需要执行的命令
     * @return 结果
     */
    public static String execute(String username, String password, String ip, String cmd) {
    	SSHClient ssh = null;
        Session session = null;	
        // Stays null when any step fails, so null is the only failure signal callers get.
        String ret = null;
        try {	
            ssh = new SSHClient();	
            ssh.loadKnownHosts();
            ssh.connect(ip);				
            ssh.authPassword(username, password);
            session = ssh.startSession();
            Session.Command command = session.exec(cmd);
            // Reads the command's standard output to end of stream and decodes it with the
            // platform default charset; standard error is not captured.
            ret = IOUtils.readFully(command.getInputStream()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
	    		// The session is closed before the client that carries it.
	    		if(session != null) session.close();
			} catch (TransportException e) { e.printStackTrace();
			} catch (ConnectionException e) { e.printStackTrace();
			}
	    	
	    	try {
	    		if(ssh != null) ssh.close();
			} catch (IOException e) { e.printStackTrace();
			}
        }
        
        return ret;
    }
    
	/**
	 * 文件下载
	 * @param username
	 * @param password
	 * @param ip
	 * @param remoteFile
	 * @param localTarget
	 */
	public static void fileDownload(String username, String password, String ip, String remoteFile, String localTarget) {
		// Returns normally whether or not the copy succeeded, since every exception is caught and
		// printed.
		SSHClient ssh = null;
		try {
			ssh = new SSHClient();
			ssh.loadKnownHosts();
			ssh.connect(ip);
			ssh.authPassword(username, password);
			SCPFileTransfer ft = ssh.newSCPFileTransfer();
			ft.download(remoteFile, localTarget);
		} catch (Exception e) { e.printStackTrace();
		} finally {
			try {
				if(ssh != null) ssh.close();
			} catch (IOException e) { e.printStackTrace();
			}
		}
	}
	
	/**
	 * 上传文件
	 * @param username
	 * @param password
	 * @param ip
	 * @param remoteTarget
	 * @param localFile
	 */
	public static void fileUpload(String username, String password, String ip, String remoteTarget, String localFile) {
		SSHClient ssh = null;		
		try {
			ssh = new SSHClient();
			ssh.loadKnownHosts();
			ssh.connect(ip);
			ssh.authPassword(username, password);
			SCPFileTransfer ft = ssh.newSCPFileTransfer();
			// upload takes the local file first, the reverse of this method's parameter order,
			// which lists the remote target before the local file.
			ft.upload(localFile, remoteTarget);
		} catch (Exception e) { e.printStackTrace();
		} finally {
			try {
				if(ssh != null) ssh.close();
			} catch (IOException e) { e.printStackTrace(); }
		}
	}
	
}
