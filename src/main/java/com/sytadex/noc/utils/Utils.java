package com.sytadex.noc.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	
	// 判断是否是合法的邮箱地址
	public static boolean isEmailInvallied(String email) {
		String reg = "^[^@]+@[^\\.]+\\.(com|cn|xin|ltd|vip|xyz|club|wang|store|pub|cc|site|top|net|ren|lol|bid|mom|online|tech|biz|red|website|space|link|news|date|loan|mobi|press|video|market|live|studio|help|info|win|click|pics|photo|trade|science|party|rocks|band|gift|wiki|design|software|social|lawyer|engineer|org|com\\.cn|net\\.cn|org\\.cn|gov\\.cn|name|tv|me|asia|co|我爱你|work|中国|公司|网络|集团|game)$";
		Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher mc = pattern.matcher(email);

		return mc.matches();
	}

}
