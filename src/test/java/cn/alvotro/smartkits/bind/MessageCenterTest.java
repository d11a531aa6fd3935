/*
 * Checks the message center against a StubServer filled with uid 1's messages. daily builds rows
 * for the daily tab, and openDaily opens the screen the way a notification for that tab does. ids
 * lists the adapter's message ids in display order so that whole lists can be compared. The first
 * test walks through tabs, paging, swipe-to-delete and the renewal button. The second holds a
 * delete at the server through DeviceEndpoints.holdDelMessage while the tab reloads, then checks
 * that the late answer removes the deleted message by its id.
 */
package cn.alvotro.smartkits.bind;

import static cn.alvotro.smartkits.ServerSupport.idleFor;
import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.bind.BindSupport.drag;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alvotro.smartkits.MessageCenterActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SheBei4_tuiSong;
import cn.alvotro.smartkits.model.Message;
import cn.alvotro.smartkits.util.SwipeListView;
import stubserver.DeviceEndpoints;
import stubserver.StubServer;

/** The message center: tabs by type, pages of 10, swipe to delete, marked read, the renewal button. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	/** A message of uid 1's daily tab, id 100 + i, the newer the larger i. */
	private static JSONObject daily(int i) throws Exception {
		// create_time grows with i, so the newest-first list puts the largest i on top; daily(10)
		// has id "110" and detail "第10条".
		return new JSONObject().put("id", String.valueOf(100 + i)).put("uid", 1).put("tab", "2")
				.put("type", "2").put("eid", "1").put("master_id", "1").put("title", "围栏提醒").put("desc", "第" + i + "条")
				.put("pic", "").put("status", "0").put("create_time", String.valueOf(1766016000 + i));
	}

	private static MessageCenterActivity openDaily() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)
				.putExtra("NOTICE", true).putExtra("type", "2");
		return Robolectric.buildActivity(MessageCenterActivity.class, in).setup().get();
	}

	private static String ids(SwipeListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(((Message) list.getAdapter().getItem(i)).getId()).append(' ');
		// trim drops the trailing space, so two messages read as "102 101".
		return b.toString().trim();
	}

	@Test
	public void tabsPagingSwipeDeleteAndRenewal() throws Exception {
		StubServer s = loggedIn(1);
		// Marks the account as having unread messages; the test later waits for the screen to
		// clear the flag to "0".
		s.find("accounts", "uid", 1).put("ishasnew", "1");
		// Eleven messages is one more than a page of 10, so a second page has to be loaded.
		for (int i = 0; i < 11; i++) {
			s.table("messages").put(daily(i));
		}
		// Opened from a notification of the daily tab.
		MessageCenterActivity m = openDaily();
		SwipeListView list = (SwipeListView) m.findViewById(R.id.message_list);
		idleUntil(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		assertTrue(((RadioButton) m.findViewById(R.id.richang)).isChecked());
		// Newest first: row 0 is daily(10).
		assertEquals("第10条", ((Message) list.getAdapter().getItem(0)).getDetail());
		idleUntil(() -> "0".equals(s.find("accounts", "uid", 1).optString("ishasnew")));

		// Scrolling to the end loads the next page.
		drag(list, 100, list.getHeight() - 10, 100, 10);
		drag(list, 100, list.getHeight() - 10, 100, 10);
		idleFor(1000);
		// 12 = the 11 daily rows plus the daily-tab message with id "3" that the server already
		// holds (see "102 101 3" below).
		idleUntil(() -> list.getAdapter().getCount() == 12);

		// Swiping a row to the left shows its delete button; tapping it deletes the message.
		View row = list.getChildAt(0);
		// Takes the id from the adapter at the first visible position, which is the message that
		// row 0 currently shows.
		String id = ((Message) list.getAdapter().getItem(list.getFirstVisiblePosition())).getId();
		float y = row.getTop() + row.getHeight() / 2f;
		// A 200-pixel leftward drag through the row's vertical middle.
		drag(list, list.getWidth() - 20, y, list.getWidth() - 220, y);
		View delete = row.findViewById(R.id.item_right);
		// The row scrolls by exactly the delete button's width, and the list keeps it as its open
		// row in mPreItemView.
		assertEquals(delete.getWidth(), row.getScrollX());
		assertSame(row, list.mPreItemView);
		delete.performClick();
		idleUntil(() -> list.getAdapter().getCount() == 11);
		// The message is gone at the server as well as from the list.
		assertNull(s.find("messages", "id", id));

		// The system tab: the renewal reminder's button opens the renewal screen for its device.
		m.findViewById(R.id.xingtong).performClick();
		// The system tab holds two messages. The wait also requires row 0's button to read "充值"
		// before it is clicked.
		idleUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2
				&& "充值".equals(((Button) list.getChildAt(0).findViewById(R.id.mess_tongguo)).getText().toString()));
		list.getChildAt(0).findViewById(R.id.mess_tongguo).performClick();
		Intent renew = shadowOf(m).getNextStartedActivity();
		assertEquals(SheBei4_tuiSong.class.getName(), renew.getComponent().getClassName());
		// The renewal screen gets the reminder's device id, "2".
		assertEquals("2", renew.getStringExtra("id"));
	}

	@Test
	public void aDeleteAnsweredAfterAReloadRemovesItsOwnMessage() throws Exception {
		StubServer s = loggedIn(1);
		s.table("messages").put(daily(1)).put(daily(2));
		MessageCenterActivity m = openDaily();
		SwipeListView list = (SwipeListView) m.findViewById(R.id.message_list);
		// The two daily messages plus the server's message "3".
		idleUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertEquals("102 101 3", ids(list));
		// The second row's delete waits at the server while a new message comes and the tab is shown anew.
		DeviceEndpoints.holdDelMessage = true;
		try {
			// Deletes row 1, which holds message 101.
			list.getChildAt(1).findViewById(R.id.item_right).performClick();
			s.table("messages").put(daily(3));
			// Leaving the daily tab and coming back reloads it as 103 102 101 3, so position 1 now
			// holds 102.
			m.findViewById(R.id.xingtong).performClick();
			idleUntil(() -> list.getAdapter().getCount() == 2);
			m.findViewById(R.id.richang).performClick();
			idleUntil(() -> list.getAdapter().getCount() == 4);
		} finally {
			DeviceEndpoints.holdDelMessage = false;
		}
		// When the held answer arrives, 101 is removed. Removing by the clicked position would
		// drop 102 instead, and the expected order would not hold.
		idleUntil(() -> s.find("messages", "id", "101") == null && list.getAdapter().getCount() == 3);
		assertEquals("103 102 3", ids(list));
	}
}
