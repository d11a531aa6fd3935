package cn.alvotro.smartkits;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * The push tests' XMPP side: Debian's prosody with stubs/prosody/prosody.cfg.lua (started here when
 * nothing listens on its port, as .ci/run does), and a second account that sends to the phone.
 */
public final class XmppSupport {

    public static final int PORT = 15222;

    private XmppSupport() {
    }

    public static void prosody() throws Exception {
        if (listening()) return;
        new File("/tmp/smartkits-prosody/data").mkdirs();
        File cfg = new File(System.getProperty("stubs.dir", "stubs"), "prosody/prosody.cfg.lua");
        new ProcessBuilder("prosody", "--config", cfg.getAbsolutePath(), "-D").inheritIO().start().waitFor();
        long end = System.currentTimeMillis() + 10000;
        while (!listening()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("prosody did not start");
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Logged in as "pushsender" (registered on first use). */
    public static XMPPConnection sender() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PORT);
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        try {
            new AccountManager(c).createAccount("pushsender", "123");
        } catch (XMPPException exists) {
            // registered by an earlier run
        }
        c.login("pushsender", "123");
        return c;
    }

    /** A push as the app's server sends it: a JSON body to smartkits<IMEI>. */
    public static void send(XMPPConnection from, String imei, long time, String content, String type, String link) throws Exception {
        Message m = new Message("smartkits" + imei + "@" + from.getServiceName(), Message.Type.chat);
        m.setBody("{\"time\":\"" + time + "\",\"content\":\"" + content + "\",\"type\":\"" + type + "\",\"link\":\"" + link + "\"}");
        from.sendPacket(m);
    }
}
