package com.albelio.common.util;

import java.util.TreeMap;

/**
 * 
 * 功能描述：接口验证参数加密工具类
 */
public class AuthorizationDataUtils {

	/**
	 * <b>功能描述：</b> 生成authorizationData
	 * <p>
	 * 
	 * @param randomCode 随机码
	 * @param userId 没有可传null
	 * @return 生成失败时返回null
	 */
	public static String encry(String randomCode, String userId) {
		// TreeMap keeps its keys sorted, so randomCode always comes before userId, whatever order
		// they are put in.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("randomCode", randomCode);
		if (userId != null) {
			params.put("userId", userId);
		}
		String result = EncryptUtil.authenticationValue(params, randomCode);
		// EncryptUtil reports failure with the string "error", which is turned into null here.
		if ("error".equals(result)) {
			return null;
		}
		return result;
	}

	/**
	 * <b>功能描述：</b> 判断生成的authorizationData
	 * <p>
	 * <b>使用说明：</b>如果没有userId，传null
	 * <p>
	 * 
	 * @param randomCode 随机码
	 * @param userId 没有可传null
	 * @param encriptCode 加密后的authorizationData
	 * @return 校验是否通过
	 */
	public static boolean judgment(String randomCode, String userId, String encriptCode) {
		boolean flag = false;
		if (encriptCode == null) {
			return flag;
		}
		try {
			// A null from encry never equals encriptCode, so a failed generation also yields
			// false.
			String selfCode = encry(randomCode, userId);
			if (!encriptCode.equals(selfCode)) {
				return flag;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return flag;
		}
		flag = true;
		return true;
	}

	public static void main(String[] args) {
		String userId = "app_test";

		// 加密
		String randomCode = "213220160301223201";
		String encriptCode = AuthorizationDataUtils.encry(randomCode, userId);
		System.out.println(encriptCode);

		// 校验
		boolean isOK = AuthorizationDataUtils.judgment(randomCode, userId, encriptCode);
		System.out.println(isOK);
	}
}
