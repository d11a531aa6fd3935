/*
 * Robolectric tests drive the SheBei_tab2 activity against a StubServer prepared by loggedIn and
 * open, then check both the rendered rows and the server's stored guardians. Each test builds the
 * activity only after the server is seeded and waits for the adapter to reach four rows. Rows are
 * rebuilt through row() each time they are read, so later reads reflect fresh adapter data.
 */
package cn.alvotro.smartkits.device;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.device.DeviceTabSupport.dialogView;
import static cn.alvotro.smartkits.device.DeviceTabSupport.guardian;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static cn.alvotro.smartkits.device.DeviceTabSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SheBei_tab2;
import cn.alvotro.smartkits.util.SwipeListView;
import stubserver.StubServer;

/** The guardians tab: the list, my own appellation, removing another guardian (first guardian only). */
@RunWith(RobolectricTestRunner.class)
public class SheBeiTab2Test {

	/**
	 * Asks the adapter for a new view with a null convertView instead of reading an on-screen
	 * child, so every call renders the adapter's current data; the polls after the rename rely on
	 * this.
	 */
	private static View row(SheBei_tab2 a, int position) {
		SwipeListView list = (SwipeListView) a.findViewById(R.id.jianhuren_list);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listRenameMyselfAndRemoveAnother() throws Exception {
		StubServer s = loggedIn(1);
		open(s, "1", 1);
		SheBei_tab2 a = Robolectric.buildActivity(SheBei_tab2.class).setup().get();
		ListAdapter adapter = ((SwipeListView) a.findViewById(R.id.jianhuren_list)).getAdapter();
		// Four rows are expected: positions 0 and 2 carry section text in weilanfenlei, and
		// positions 1 and 3 carry guardian names.
		idleUntil(() -> adapter.getCount() == 4);
		assertEquals("我", ((TextView) row(a, 0).findViewById(R.id.weilanfenlei)).getText().toString());
		assertEquals("爸爸(管理员:爸爸)", ((TextView) row(a, 1).findViewById(R.id.jianhuren_name)).getText().toString());
		assertEquals("其他成员", ((TextView) row(a, 2).findViewById(R.id.weilanfenlei)).getText().toString());
		assertEquals("妈妈(妈妈)", ((TextView) row(a, 3).findViewById(R.id.jianhuren_name)).getText().toString());

		View edit = row(a, 1).findViewById(R.id.jianhuren_xiugai);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		((EditText) dialogView(R.id.text7_com)).setText("老爸");
		dialogView(R.id.confirm).performClick();
		// Waits for the server copy first and then for the list to re-render, because the row only
		// changes once the adapter has been refilled.
		idleUntil(() -> "老爸".equals(guardian(s, "1", 1).optString("appellation")));
		idleUntil(() -> ((TextView) row(a, 1).findViewById(R.id.jianhuren_name)).getText().toString().contains("老爸"));

		// Removing the other member takes the count from 4 to 2, so its section row goes too, and
		// the server no longer holds guardian 2.
		row(a, 3).findViewById(R.id.item_right).performClick();
		idleUntil(() -> adapter.getCount() == 2);
		assertNull(guardian(s, "1", 2));
	}

	@Test
	public void otherGuardianMayNotRemove() throws Exception {
		StubServer s = loggedIn(2);
		open(s, "1", 2);
		SheBei_tab2 a = Robolectric.buildActivity(SheBei_tab2.class).setup().get();
		ListAdapter adapter = ((SwipeListView) a.findViewById(R.id.jianhuren_list)).getAdapter();
		idleUntil(() -> adapter.getCount() == 4);
		// No idle is needed before reading the toast: the refusal comes straight from the click,
		// and guardian 1 is left on the server.
		row(a, 3).findViewById(R.id.item_right).performClick();
		assertEquals("没有权限修改", ShadowToast.getTextOfLatestToast());
		assertNotNull(guardian(s, "1", 1));
	}
}
