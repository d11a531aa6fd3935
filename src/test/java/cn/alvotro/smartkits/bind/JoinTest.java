/*
 * Follows a join request from the join screen to its approval. uid 3 opens BindShebeiActivity2
 * with the extras the scanner passes for device 1 and must set an appellation before applying. The
 * request is stored at the server as a type "4" message addressed to uid 1. The test then logs in
 * as uid 1, opens the message center and presses row 0's approve button. The request JSONObject
 * read before the approval shows status "1" afterwards, so s.where hands back the stored rows
 * themselves.
 */
package cn.alvotro.smartkits.bind;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.bind.BindSupport.confirmText;
import static cn.alvotro.smartkits.bind.BindSupport.guardian;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static cn.alvotro.smartkits.ServerSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.BindShebeiActivity2;
import cn.alvotro.smartkits.MessageCenterActivity;
import cn.alvotro.smartkits.R;
import stubserver.StubServer;

/** A parent asks to join a device that has guardians; its first guardian approves in the message center. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

	@Test
	public void joinRequestApprovedByFirstGuardian() throws Exception {
		StubServer s = loggedIn(3);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BindShebeiActivity2.class)
				.putExtra("nickname", "小明").putExtra("face", "").putExtra("sex", "1").putExtra("shebeiId", "1");
		BindShebeiActivity2 a = Robolectric.buildActivity(BindShebeiActivity2.class, in).setup().get();
		GridView family = (GridView) a.findViewById(R.id.jiatingGridView);
		// Waits for the grid to load the device's current guardians, two for device 1; the grid's
		// adapter is filled only after the server answers.
		idleUntil(() -> family.getAdapter().getCount() == 2);

		a.findViewById(R.id.bind_shenqing).performClick();
		// Applying with no appellation is refused with a toast, before anything is sent.
		assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_setting_chenghu).performClick();
		// The appellation is entered through the dialog that this row opens, then confirmed.
		confirmText("叔叔");
		a.findViewById(R.id.bind_shenqing).performClick();
		// The screen finishes only after the server accepts the request, so waiting for
		// isFinishing also waits for that answer.
		idleUntil(a::isFinishing);
		assertEquals("申请已提交，请等待管理员通过", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent carries the action "ACTION_NAME".
		assertEquals("ACTION_NAME", sent.get(sent.size() - 1).getAction());
		// No guardian row exists for uid 3 until the request is approved.
		assertNull(guardian(s, "1", 3));
		JSONObject request = s.where("messages", "type", "4").get(0);
		// The message goes to uid 1, and master_id names the applicant, uid 3.
		assertEquals(1, request.getInt("uid"));
		assertEquals("3", request.getString("master_id"));

		// The first guardian (uid 1) sees the request first in the system tab and approves it.
		login(s, 1);
		MessageCenterActivity m = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.message_list);
		// uid 1 has three messages, with the join request in row 0. The wait also needs a laid-out
		// child, because getChildAt returns null before layout.
		idleUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
		Button pass = (Button) list.getChildAt(0).findViewById(R.id.mess_tongguo);
		assertEquals("通过", pass.getText().toString());
		pass.performClick();
		// The button's label changes only after the server answers the approval.
		idleUntil(() -> "已通过".equals(pass.getText().toString()));
		assertFalse(pass.isEnabled());
		// A row rebuilt from the adapter shows the same label, so the approved state lives in the
		// list data and not only in the clicked view.
		assertEquals("已通过", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.mess_tongguo)).getText().toString());
		JSONObject g = guardian(s, "1", 3);
		assertEquals("叔叔", g.getString("appellation"));
		// The applicant becomes a guardian who is not first, with the appellation from the
		// request.
		assertEquals("0", g.getString("isfirst"));
		assertEquals("1", request.getString("status"));
	}
}
