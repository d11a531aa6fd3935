/*
 * Wraps outgoing request parameters in two layers of DES encryption and unwraps responses the same
 * way. The inner layer uses the token stored in the "user" preferences when one is present,
 * otherwise the fixed default key. The outer layer always uses the default key, so jiami and jiemi
 * both depend on the same preference entry.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JiaMiUtil {
	private static String default_miyao="YOUR_DES_KEY";
	
	/**
	 * 加密
	 */
	public static Map<String, String> jiami(Map<String, String> map,String sendstr,Context context){
		// A non-null map takes priority, and sendstr is used only when map is null.
		String sendparams = "";
		if (map != null) {
			sendparams = hashMapToString(map);
		}else{
			sendparams=sendstr;
		}
		String mydefault_miyao=getDefaultMiyao();
		SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String dongtaimiyao=preferences.getString("token", "");
	    String uid =preferences.getInt("uid", 0)+"";
	    String jiamistr = "";
		try {
			if (!"".equals(dongtaimiyao)) {
				jiamistr = new DESUtil(dongtaimiyao).encrypt(sendparams);
			} else {
				jiamistr = new DESUtil(mydefault_miyao).encrypt(sendparams);
			}
			// The inner ciphertext is URL-encoded and placed in a JSON wrapper with the numeric
			// uid, which is 0 when none is stored, for example {"uid":0,"params":"..."}.
			jiamistr = URLEncoder.encode(jiamistr);
			jiamistr = "{\"uid\":" + uid + ",\"params\":\"" + jiamistr	+ "\"}";
			jiamistr=new DESUtil(mydefault_miyao).encrypt(jiamistr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> sendMap = new HashMap<String, String>();
		sendMap.put("smartkitsvalue", jiamistr);
		return sendMap;
	}

    /**
     * 进行获取加密字符串的转换
     */
	public static String hashMapToString(Map<String, String> map) {
		String string = "";
		// Every value is written as a JSON string, and the trailing comma is cut before the
		// closing brace. An empty map gives "[]" rather than "{}".
		if (map.size() > 0) {
			string = "{";
			for (Map.Entry<String, String> e : map.entrySet()) {
				string += "\"" + quote(e.getKey()) + "\":";
				string += "\"" + quote(e.getValue()) + "\",";
			}
			string = string.substring(0, string.lastIndexOf(","));
			string += "}";
		} else {
			string = "[]";
		}
		return string;
    }

	/**
	 * JSON字符串转义：引号、反斜杠和控制字符
	 */
	private static String quote(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
    
    /**
     * 获取没有登录状态下的默认密钥
     */
	public static String  getDefaultMiyao(){
       return  default_miyao;
    }
    
    /**
     * 对结果进行转换
     */
	public static String jiemi(Context context, String reponse) {
		
		String response = "";
		try {
			// Mirrors jiami in reverse: the outer layer is decrypted with the default key, then
			// the "data" field with the token or the default key. Any failure returns an empty
			// string.
			response = new DESUtil(default_miyao).decrypt(reponse);
			JSONObject jsonObject = new JSONObject(response);
			String smartkitsvalue = jsonObject.getString("data");
			SharedPreferences preferences=context.getSharedPreferences("user", Context.MODE_PRIVATE);
			String dongtaimiyao=preferences.getString("token", "");
			if (!"".equals(dongtaimiyao)) {
				response = new DESUtil(dongtaimiyao).decrypt(smartkitsvalue);
			} else {
				response = new DESUtil(default_miyao).decrypt(smartkitsvalue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}
		return response;
	}

	
}
