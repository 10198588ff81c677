/*
 * Builds hex string ids from three parts: the second-resolution timestamp, a machine code fixed
 * when the class loads, and a six-digit sequence counter. The machine code mixes a hash of the
 * network interface list with the JVM runtime name and the class loader's identity hash, and falls
 * back to random values where a lookup fails. generateSequenceId is synchronized because it shares
 * the counter, the last second and the buffer.
 */
package com.albelio.common.util;

import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

/**
 * 
 * 功能描述：生成分布式id
 */
public class DistributedIdentifierUtil {

	// 内部使用
	private final static int genmachine;
	private final static String MACHINE_CODE;
	private final static Integer MIN;
	private final static Integer MAX;
	private static Integer sequence;
	private static long currentTimestamp;
	private static StringBuffer sb;

	static {
		try {
			int machinePiece;
			try {
				StringBuilder sb = new StringBuilder();
				Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
				while (e.hasMoreElements()) {
					NetworkInterface ni = e.nextElement();
					sb.append(ni.toString());
				}
				// The shift binds before the mask, so only the hash's low eight bits survive,
				// placed in bits 16 to 23.
				machinePiece = sb.toString().hashCode() << 16 & 0xFFFFFF;
			} catch (Throwable e) {
				machinePiece = (new Random()).nextInt() << 16 & 0xFFFFFF;
			}

			int processId;
			try {
				processId = ManagementFactory.getRuntimeMXBean().getName().hashCode();
			} catch (Throwable e) {
				processId = (new Random()).nextInt();
			}

			ClassLoader loader = DistributedIdentifierUtil.class.getClassLoader();
			int loaderId = (null != loader) ? System.identityHashCode(loader) : 0;

			StringBuilder sb = new StringBuilder();
			sb.append(Integer.toHexString(processId));
			sb.append(Integer.toHexString(loaderId));
			// Masked to 24 bits; after the OR with machinePiece the two overlap in bits 16 to 23,
			// and the resulting hex code is not zero-padded.
			int processPiece = sb.toString().hashCode() & 0x00FFFFFF;

			genmachine = machinePiece | processPiece;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		MACHINE_CODE = Integer.toHexString(genmachine);
		// Starting at 0x100000 keeps every sequence at exactly six hex digits, allowing 0xF00000 =
		// 15,728,640 ids per second.
		MIN = 0x10_0000;
		MAX = 0xFF_FFFF;
		sequence = MIN;
		currentTimestamp = 0;
		sb = new StringBuffer();
	}

	/**
	 * <b>功能描述：</b>生成分布式id
	 * <p>
	 * <b>使用说明：</b>由秒级时间戳、机器码和序号拼接成十六进制字符串
	 * <p>
	 * 
	 * @return 分布式id
	 */
	public static synchronized String generateSequenceId() {
		Long time = System.currentTimeMillis() / 1000;
		if (time == currentTimestamp) {
			// MAX has already been issued in this second, so the thread busy-waits for the next
			// second and restarts from MIN.
			if (sequence >= MAX) {
				// 序号用尽，等待下一秒
				while (time <= currentTimestamp) {
					time = System.currentTimeMillis() / 1000;
				}
				sequence = MIN;
				currentTimestamp = time;
			} else {
				sequence++;
			}
		} else {
			// Any different second, earlier or later, restarts the counter at MIN.
			sequence = MIN;
			currentTimestamp = time;
		}
		String str = sb.append(Long.toHexString(time)).append(MACHINE_CODE).append(Integer.toHexString(sequence)).toString();
		// Empties the shared buffer for the next call.
		sb.delete(0, sb.length());
		return str;
	}

}
