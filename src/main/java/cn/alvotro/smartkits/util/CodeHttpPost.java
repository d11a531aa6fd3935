/*
 * Sends a URL-encoded phone number to post_url from whichever thread runs it, then reports the
 * result to a Handler as the string "phoneerror". The value is "2" when the JSON reply's errcode
 * is "0", "1" for any other errcode, and "0" when the request or the parsing throws.
 */
package cn.alvotro.smartkits.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

import cn.alvotro.smartkits.service.PostService;

import org.json.JSONObject;

public class CodeHttpPost implements Runnable {

    public String phone;
    public String post_url;
    public Handler handler;

    public CodeHttpPost(String phone, String post_url, Handler handler) {
        this.phone = phone;
        this.post_url = post_url;
        this.handler = handler;
    }


    @Override
    public void run() {
        // The one-argument URLEncoder.encode uses the platform's default charset.
        String body = "phone=" + URLEncoder.encode(phone);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        try {
            String result = PostService.getPost(body, post_url);
            JSONObject ob = new JSONObject(result);
            String responsecode = ob.getString("errcode");
            if ("0".equals(responsecode)) {
                bundle.putString("phoneerror", "2");
            } else
                bundle.putString("phoneerror", "1");
        } catch (Exception e) {
            bundle.putString("phoneerror", "0");
        }
        msg.setData(bundle);
        // A message is sent on every path, including after an exception, so the handler always
        // gets one reply.
        handler.sendMessage(msg);
    }

}
