/*
 * Checks a server for a newer build and offers to download it. getVersion records the installed
 * version code, then parserXMl fetches the update XML through Volley and pulls version, name and
 * url out by plain string search into the static updateInfo. When that works, checkVersion
 * compares the server version with localVersion and, if it is newer, shows a dialog whose confirm
 * button starts UpdateService with the full download URL. parserXMl2 is a blocking SAX alternative
 * that fills an UpdateInfo through XmlHandler and returns it.
 */
package cn.alvotro.smartkits.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.alvotro.smartkits.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpdateUtil {
	
	private Context context;
	/**
	 * Static so the Volley callback and checkVersion read the value getVersion stored; holds the
	 * versionCode, or 0 if the lookup failed.
	 */
	public static int localVersion;
	/**
	 * Replaced on every non-empty reply and set to null when the reply lacks the expected tags.
	 */
	public static UpdateInfo updateInfo;
	
	public UpdateUtil(Context context){
		this.context = context;
	}
	
	public void getVersion(){
		// Must be set before the request goes out, because checkVersion compares against it inside
		// the reply callback.
		localVersion = getLocalVersion();
		
		parserXMl();
	}
	
	private void parserXMl(){
		try {
			RequestQueue queue = Volley.newRequestQueue(context);
	        StringRequest request = new StringRequest(Request.Method.GET, context.getString(R.string.server_url)+context.getString(R.string.update_url),
	        		new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	// An empty body is ignored, so no dialog appears.
	                    	if(!"".equals(response)){
	                    		try {
	                    			updateInfo = new UpdateInfo();
	                    			// Takes the text between each tag pair, e.g.
	                    			// "<version>3</version>" at index 0 gives start 9 and end 10,
	                    			// so version is "3"; a missing closing tag makes the end index
	                    			// -1 and substring throws.
	                    			String version = response.substring(response.indexOf("<version>")+"<version>".length(), response.indexOf("</version>"));
	                    			String name = response.substring(response.indexOf("<name>")+"<name>".length(), response.indexOf("</name>"));
	                    			String url = response.substring(response.indexOf("<url>")+"<url>".length(), response.indexOf("</url>"));
	                    			updateInfo.setName(name);
	                    			updateInfo.setUrl(url);
	                    			updateInfo.setVersion(version);
	                    		} catch (StringIndexOutOfBoundsException e) {
	                    			// 回复缺少版本标签(例如错误页)，不检查更新
	                    			updateInfo = null;
	                    		}

	                    		if(updateInfo != null){
	                    			checkVersion();	                    			
		                		}
							}
	                    }
	                }, new Response.ErrorListener() {
	                    // Network errors are ignored, so a failed check shows nothing.
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	
	                    }
	                });	        
	        queue.add(request);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 利用SAX解析器解析xml文件
	 */
	@SuppressWarnings("unused")
	private UpdateInfo parserXMl2(){
		UpdateInfo updateInfo = null;
		// SaxParserFactory （SAX解析工厂）
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// 创建SAX解析器
			SAXParser saxParser = factory.newSAXParser();
			// 由SAX解析器创建一个XML读取器
			XMLReader reader = saxParser.getXMLReader();
			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			URL url = new URL(context.getString(R.string.server_url)+context.getString(R.string.update_url));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			// Any status other than 200 throws before updateInfo is created, so the method returns
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new RuntimeException();
			// Created before parsing, so a parse failure still returns this object with whatever
			// fields XmlHandler had filled.
			updateInfo = new UpdateInfo();
			reader.setContentHandler(new XmlHandler(updateInfo));
			InputStream is = conn.getInputStream();
			reader.parse(new InputSource(is));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateInfo;
	}	

	/**
	 * 检查版本是否需要更行
	 */
	public boolean checkVersion() {
		if (updateInfo != null) {
			if (updateInfo.getVersion() != null) {
				// The version text must be a plain decimal integer, since it goes through
				// Integer.parseInt; the int is then widened to float for the comparison with
				// localVersion.
				float server_version = Integer.parseInt(updateInfo.getVersion());
				if (localVersion < server_version) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this.context);				
					String name = updateInfo.getName();					
					alert.setTitle("发现新版本,确定更新吗？").setMessage(name)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 启动服务开始下载更新文件
									Intent updateIntent = new Intent(UpdateUtil.this.context,
											UpdateService.class);
									updateIntent.putExtra("app_name", context.getString(R.string.app_name));
									// The url from the XML is appended to server_url, so it is a
									// path relative to that server.
									updateIntent.putExtra("url", context.getString(R.string.server_url)+updateInfo.getUrl());
									// These extra keys must match what
									// UpdateService.onStartCommand reads: app_name, url and
									// downloadDir.
									updateIntent.putExtra("downloadDir", "alvotro_apk");//供手机存储时创建目录使用
									UpdateUtil.this.context.startService(updateIntent);
								}
							})
					.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.show();
					// true means a dialog was shown; false covers no info, no version, or a
					// version that is not newer.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public int getLocalVersion() {
		// Stays 0 if the lookup fails, which makes any positive server version count as newer.
		int versionCode = 0;
		try {
			PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
