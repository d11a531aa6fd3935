/*
 * Checks a phone string against one regex; empty returns false, null throws NullPointerException.
 */
package cn.alvotro.smartkits.util;

import java.util.regex.Pattern;

public class PhoneUtil {
	public static boolean IsPhone(String phone) {
		if (phone.equals("")) {
			return false;
		} else {
			Pattern p = Pattern.compile("^1[3,4,5,7,8]+\\d{9}");
			return p.matcher(phone).matches();
		}
	}

}
