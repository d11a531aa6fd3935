/*
 * Repeats PhoneUtil's phone check and reads the result field from the server's errcode and data
 * JSON envelope.
 */
package cn.alvotro.smartkits.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {
    public static boolean IsPhone(String phone) {
        if (phone.equals("")) {
            return false;
        } else {
            Pattern p = Pattern.compile("^1[3,4,5,7,8]+\\d{9}");
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }

    /**
     * Returns data.result when errcode is "0" and "request_error" for any other errcode. Invalid
     * JSON or a missing key is swallowed by the catch and leaves "jiexi_error", so callers must
     * compare the result with both marker strings before using it.
     */
    public static String jiexiJson(String result){
        String jiexistr="jiexi_error";
        try {
            JSONObject jsonobj = new JSONObject(result);
            String responsecode = jsonobj.getString("errcode");
            if("0".equals(responsecode)){
                JSONObject data = jsonobj.getJSONObject("data");
                jiexistr = data.getString("result");
            }else{
                jiexistr="request_error";
            }

        } catch (Exception e) {
        }
        return jiexistr;
    }
  }
