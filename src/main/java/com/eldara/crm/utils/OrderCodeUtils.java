package com.eldara.crm.utils;

import java.util.Random;

/** Order numbers for the flow red packets. */
public class OrderCodeUtils {

	/** length random digits, the first one not 0. */
	public static String generateCode(int length) {
		Random random = new Random();
		StringBuilder code = new StringBuilder().append(1 + random.nextInt(9));
		while (code.length() < length) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}
}
