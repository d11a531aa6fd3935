/*
 * Keeps one shared Smack XMPPConnection, created lazily from the static host and port with
 * presence, SASL and encryption turned off.
 */
package cn.alvotro.smartkits.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Smack链接工具类
 * */
public class XMPPUtil {
	
	private static XMPPConnection conn = null;
	// 服务器地址和端口，由NotificationService从res/values/xmpp.xml设置
	public static String host;
	public static int port;
	
	/**
	 * 创建XMPP连接
	 * */
	private static void openConnection() {
		// 是否允许debug
		XMPPConnection.DEBUG_ENABLED = true;
		// host and port must be set before the first getConnection, since they are read only here.
		ConnectionConfiguration config = new ConnectionConfiguration(
				host,port);
		// 是否让服务器返回自己的在线状态
		config.setSendPresence(false);
		// 是否进行安全验证
		config.setSASLAuthenticationEnabled(false);
		// 安全模式
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		
		conn = new XMPPConnection(config);
		
		Connection.DEBUG_ENABLED = true;
	}
	
	/**
	 * 获取Connection连接
	 * */
	public static XMPPConnection getConnection() {
		// Only builds the connection object; connecting and logging in are left to the caller.
		if (conn == null) {
			openConnection();
		}
		return conn;
	}
	
	/**
	 * 关闭connection连接
	 * */
	public static void closeConnection() {
		// Precondition: getConnection must have run first, or conn is null; resetting it lets the
		// next getConnection build a fresh one.
		conn.disconnect();
		conn = null;
	}
}
