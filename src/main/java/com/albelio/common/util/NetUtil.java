/*
 * Reads this machine's host name and its non-loopback IPv4 addresses from the JDK network API, and
 * prints and swallows any error.
 */
package com.albelio.common.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 功能描述：本机网络信息工具类
 */
public class NetUtil {

	/**
	 * <b>功能描述：</b>本机器名称
	 * 
	 * @return 机器名称,失败时返回null
	 */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <b>功能描述：</b>本机器非回环IPv4地址列表
	 * 
	 * @return IP地址列表
	 */
	public static List<String> getIpList() {
		List<String> ipList = new ArrayList<String>();
		try {
			// Every interface is scanned, with no isUp check, and IPv6 addresses fail the
			// Inet4Address test.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						ipList.add(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failure, the addresses collected before it are still returned, so the list may
		// be partial but is never null.
		return ipList;
	}
}
