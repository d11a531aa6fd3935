/*
 * Sends an encrypted POST whose parameters come from a callback, refreshing a stored token and
 * resending once when the reply looks invalid. The constructor adds device id and version to the
 * callback's map and sends at once through allsendMethod and sendPost. Requests with a master_id
 * need a token in the "user" preferences; without one, getToken logs in with the saved phone and
 * password, stores the returned key, then calls dopost. dopost decrypts the reply, may clear the
 * token and resend, broadcasts ACTION_EXIT on errcode 3 or an unparseable reply, and passes the
 * text to refreshView.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.alvotro.smartkits.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil {
	
	private Context context = null;
	private RequestQueue queue = null;
	private String post_url = null;
	/**
	 * Incremented by each sendPost call; dopost only resends while it is not 2, so after the first
	 * send (count 1) at most one resend happens per instance.
	 */
	private int count = 0;
	private String device_getToken_url = "";
	private VolleyCallBack volleyCallBack;
	private String miyao = "YOUR_DES_KEY";
	/**
	 * The request parameters; getParams reads this map when Volley builds each body, so later puts
	 * are included.
	 */
	private Map<String, String> callBackmap = null;
	private SharedPreferences sharedPre;
	
	public VolleyUtil(VolleyCallBack volleyCallBack, Context context, RequestQueue queue, String post_url) {
		this.volleyCallBack = volleyCallBack;
		this.context = context;
		this.queue = queue;
		this.post_url = post_url;
		this.device_getToken_url = context.getResources().getString(R.string.domain)
				+ "device_getToken";
		
		// Constructing the object sends the request immediately; no separate call is needed.
		allsendMethod();
	}
	
	/**
	 * 获手机设备标识号
	 */
	public String getImei() {  
	    // Needs the phone-state permission; the id becomes the udid parameter.
	    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	    return mTelephonyManager.getDeviceId();  
	}
	
	/**
	 * 更新key的方法
	 */
	public void getToken(){
		Log.i("zhangsan","getToken");
        StringRequest request = new StringRequest(Request.Method.POST, device_getToken_url,
        	    new Response.Listener<String>() {
				@Override
        	        public void onResponse(String response) {
        	           Log.i("zhangsan","getToken_return");
                       // The reply is decrypted with JiaMiUtil before being read as JSON holding
                       // data.key.
                       String myresponse = JiaMiUtil.jiemi(context, response);
        				String key;
        				try {
        					JSONObject jsonObject = new JSONObject(myresponse);
        					JSONObject jsobject = jsonObject.getJSONObject("data");
        					key = jsobject.getString("key");
        					Log.i("zhangsan","key received");
        					sharedPre = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        					SharedPreferences.Editor editor = sharedPre.edit();
        					editor.putString("token", key);
        					// timers records when the key arrived; sendPost uses it to space out
        					// token requests.
        					editor.putLong("timers", System.currentTimeMillis());
        					editor.commit();
        				} catch (JSONException e1) {
        					e1.printStackTrace();
        				}
        				try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
						// dopost runs after a one-second pause even when the reply held no key.
						dopost();
        	        }
        	    }, new Response.ErrorListener() {
		    	@Override
		        public void onErrorResponse(VolleyError error) {
		    		volleyCallBack.showToast();
		        }
		    }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                	Map<String,String> map = new HashMap<String,String>();
    				sharedPre = context.getSharedPreferences("user",Context.MODE_PRIVATE);
    				String passwd = sharedPre.getString("pass","");
    				String username = sharedPre.getString("phone","");
    				map.put("username",username);
    				map.put("password",passwd);
        	    	// Login fields come from the "phone" and "pass" preferences and are encrypted
        	    	// together before sending.
        	    	return JiaMiUtil.jiami(map,"", context);
                }
        };
        // 2-second timeout with no retries, so a slow login goes straight to showToast.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 0));
        queue.add(request);
	}
	
	public void allsendMethod(){
		// A null map from the callback is replaced with an empty one so the header fields can
		// still be added.
		callBackmap = volleyCallBack.getmap();
		
		if(callBackmap == null)
			callBackmap = new HashMap<String,String>();
		
		//包头信息开始
		String udid = getImei();
		try {
			udid = new DESUtil(miyao).encrypt(udid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		callBackmap.put("udid", udid);
		// A fixed version sent with every request, separate from the installed package version.
		callBackmap.put("version", "1.2.1");
		//包头信息结束
	
		sendPost();
	}
	
	/**
	 * 执行post请求
	 */
	public void sendPost() {
		count++;
		if(callBackmap.containsKey("master_id")){
			sharedPre = context.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String token = sharedPre.getString("token","");
			// With no token and a token request in the last 10 seconds, nothing is sent and no
			// callback fires; a timers value of 0 always passes this check.
			if ("".equals(token)) {
				long timers = sharedPre.getLong("timers", 0);
				if (System.currentTimeMillis() - timers > 10 * 1000) {
				    getToken();
				} 
			} else {
				dopost();
			}
		}else{
			dopost();
		}
	}
	
	
	public void dopost(){
		Log.i("zhangsan","dopost");
       StringRequest request = new StringRequest(Request.Method.POST, post_url,
    		   new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                	   Log.i("zhangsan","dopost_return");
       				String myreponse = JiaMiUtil.jiemi(context, response);
       				// An empty first reply clears token and timers so the next sendPost fetches a
       				// new token at once, then sends again.
       				if ("".equals(myreponse) && count != 2) {
       					    //空重发
       					    Log.i("zhangsan","clear key!");
       						sharedPre = context.getSharedPreferences("user",
       								Context.MODE_PRIVATE);
       						SharedPreferences.Editor editor = sharedPre.edit();
       						editor.putString("token", "");
       						editor.putLong("timers", 0);
       						editor.commit();
       						
       						sendPost();
       				} else {
       					// These resend paths run only on the first reply. Trace: an empty second
       					// reply reaches the JSON step below, fails to parse, and broadcasts
       					// ACTION_EXIT without msg before refreshView("").
       					if (count != 2) {
       						//其他错误
       						try {
       							JSONObject responseJson = new JSONObject(
       									myreponse);
       							int errcode = responseJson
       									.getInt("errcode");
       							if (errcode == 1) {
       								String msg = responseJson.getString("msg");
       								Log.i("zhangsan","检测="+msg);
       								// A format-error reply is resent without clearing the token.
       								if("数据格式错误".equals(msg)){
       									sendPost();
       									return;
       								}
       							}
       						} catch (JSONException e) {
       							e.printStackTrace();
       							//解析失败重发
       	       						sharedPre = context.getSharedPreferences("user",
       	       								Context.MODE_PRIVATE);
       	       						SharedPreferences.Editor editor = sharedPre.edit();
       	       						editor.putString("token", "");
       	       						editor.putLong("timers", 0);
       	       						editor.commit();
       	       						sendPost();
       	       						return;
       						}
       					}
       					//过期
       					try {
       						JSONObject responseJson = new JSONObject(
       								myreponse);
       						int errcode = responseJson
       								.getInt("errcode");
       						// errcode 3 broadcasts ACTION_EXIT carrying the server msg; other
       						// codes just continue.
       						if (errcode == 3) {
       							Intent mIntent = new Intent("ACTION_EXIT");
       							mIntent.putExtra("msg", responseJson.getString("msg"));
       							context.sendBroadcast(mIntent);
       						}
       					} catch (JSONException e) {
       						Intent mIntent = new Intent("ACTION_EXIT");
       						context.sendBroadcast(mIntent);
       					}
						// Reached by every reply that is not resent, error replies included, so
						// refreshView receives raw error JSON too.
						volleyCallBack.refreshView(myreponse);
       				}
                   }
               }, new Response.ErrorListener() {
	    	@Override
	        public void onErrorResponse(VolleyError error) {
        		// The popup is skipped for these three endpoints, while showToast below is still
        		// called for all of them.
        		if(post_url.indexOf("device_getPerDevicePos")==-1 && post_url.indexOf("device_getloading")==-1 && post_url.indexOf("device_changeMasterPos")==-1){
        			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
        		}
        		Log.i("zhangsan","post_url="+post_url);
	    		volleyCallBack.showToast();
	        }
	    }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
        	    	return JiaMiUtil.jiami(callBackmap,"", context);
                }
        };
        // 3-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 0));
        queue.add(request);
	}
	
	/**
	 * getmap supplies the parameters, refreshView receives the decrypted reply, and showToast is
	 * called on network errors.
	 */
	public interface VolleyCallBack{
	    public void showToast();
	    public Map<String,String> getmap();
	    public void refreshView(String response);
	}

}
