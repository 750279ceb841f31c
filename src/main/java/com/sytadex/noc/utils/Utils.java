/*
 * Offers a loose email format check.
 */
package com.sytadex.noc.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	
	// 判断是否是合法的邮箱地址
	public static boolean isEmailValid(String email) {
		String reg = "^[^@]+@[^\\.]+(\\.[^\\.]+)+$";
		Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher mc = pattern.matcher(email);

		return mc.matches();
	}

}
