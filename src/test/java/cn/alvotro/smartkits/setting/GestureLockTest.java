/*
 * Tests the gesture lock screen in the modes its "isset" extra selects: "set", "no" (unlock at
 * start), "yes" (change) and "close". Patterns are cell numbers 0..8 read row by row and drawn as
 * touch events through SettingSupport.draw. saved writes a pattern straight through
 * LockPatternUtils and sets issetShoushi, so tests can start from an existing lock without the set
 * screen. Each test checks the title after each draw, the final toast, whether the screen finishes
 * and the preferences.
 */
package cn.alvotro.smartkits.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.MainActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ViewMainActivity;
import cn.alvotro.smartkits.util.LockPatternUtils;
import cn.alvotro.smartkits.util.LockPatternView;
import cn.alvotro.smartkits.util.LockPatternView.Cell;

/** The gesture lock: set, unlock at start, change, close, and the ways it logs out. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	/**
	 * L runs down the left column then to the bottom middle (cells 0, 3, 6, 7), four points, the
	 * fewest accepted; Z has seven points and never matches L.
	 */
	private static final int[] L = { 0, 3, 6, 7 };
	private static final int[] Z = { 0, 1, 2, 4, 6, 7, 8 };

	private ShouShi_Activity lock(String isset) {
		// Builds the start intent with the mode extra; the other overload accepts an intent
		// another screen already made.
		return lock(new Intent(RuntimeEnvironment.getApplication(), ShouShi_Activity.class).putExtra("isset", isset));
	}

	private ShouShi_Activity lock(Intent intent) {
		return Robolectric.buildActivity(ShouShi_Activity.class, intent).setup().get();
	}

	private static void draw(ShouShi_Activity a, int... cells) {
		SettingSupport.draw((LockPatternView) a.findViewById(R.id.lpv_lock), cells);
	}

	private static String title(ShouShi_Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	/** The pattern as set earlier through the "set" screen. */
	private static void saved(int... cells) {
		Cell[] list = new Cell[cells.length];
		// Cell n is row n / 3, column n % 3: cell 7 gives Cell.of(2, 1).
		for (int i = 0; i < cells.length; i++) list[i] = Cell.of(cells[i] / 3, cells[i] % 3);
		new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(Arrays.asList(list));
		// commit writes at once, so a screen built right after already sees the lock as set.
		SettingSupport.user().edit().putBoolean("issetShoushi", true).commit();
	}

	@Test
	public void setNeedsFourPointsTwiceThenUnlocksAtStart() throws Exception {
		SettingSupport.loggedIn();
		ShouShi_Activity set = lock("set");
		// Three points are refused with a message; a valid pattern then asks for a repeat, and the
		// same one again finishes and saves.
		draw(set, 0, 1, 2);
		assertEquals("手势不能少于4个点", title(set));
		draw(set, L);
		assertEquals("请再一次绘制手势密码", title(set));
		draw(set, L);
		assertTrue(set.isFinishing());
		assertEquals("设置手势密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SettingSupport.user().getBoolean("issetShoushi", false)); // Splash then asks for it (StartTest)

		// In unlock mode the matching pattern starts the main tabs.
		ShouShi_Activity unlock = lock("no");
		draw(unlock, L);
		assertEquals(ViewMainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeChecksOldPatternThenTakesNewOneTwice() throws Exception {
		SettingSupport.loggedIn();
		saved(L);
		ShouShi_Activity change = lock("yes");
		// Change mode checks the old pattern first; a wrong one shows the tries left, 4 after the
		// first miss.
		draw(change, Z);
		assertEquals("密码输入错误，您还可以输入4次", title(change));
		draw(change, L);
		assertEquals("请输入修改后的手势密码", title(change));
		// After the old pattern is accepted, the new one is drawn twice, and checkPattern
		// returning 1 for Z's cells proves it replaced L.
		draw(change, Z);
		draw(change, Z);
		assertTrue(change.isFinishing());
		assertEquals("修改手势密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new LockPatternUtils(change).checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2),
				Cell.of(1, 1), Cell.of(2, 0), Cell.of(2, 1), Cell.of(2, 2))));
	}

	@Test
	public void closeFromAccountScreenTurnsLockOff() throws Exception {
		SettingSupport.loggedIn();
		saved(L);
		// Built without extras; the gesture item shows because issetShoushi is true.
		Zhanghaoyuanquan_Activity account = Robolectric.buildActivity(Zhanghaoyuanquan_Activity.class).setup().get();
		assertEquals(android.view.View.VISIBLE, account.findViewById(R.id.tv_zhanghao_shoushi).getVisibility());
		// The switch starts the lock in close mode for a result; drawing the saved pattern
		// finishes with result 1 and clears the flag, and passing that result back hides the item.
		account.findViewById(R.id.view_switch).performClick();
		IntentForResult close = shadowOf(account).getNextStartedActivityForResult();
		assertEquals("close", close.intent.getStringExtra("isset"));
		ShouShi_Activity c = lock(close.intent);
		draw(c, L);
		assertTrue(c.isFinishing());
		assertEquals(1, shadowOf(c).getResultCode());
		assertFalse(SettingSupport.user().getBoolean("issetShoushi", true));
		shadowOf(account).receiveResult(close.intent, 1, null);
		assertEquals(android.view.View.GONE, account.findViewById(R.id.tv_zhanghao_shoushi).getVisibility());
	}

	@Test
	public void fiveWrongTriesAtStartLogOut() throws Exception {
		SettingSupport.loggedIn();
		saved(L);
		ShouShi_Activity unlock = lock("no");
		// Each wrong draw lowers the count from 4 to 1; the screen stays open until the fifth
		// miss, which logs out and opens login.
		for (int i = 4; i >= 1; i--) {
			draw(unlock, Z);
			assertEquals("密码输入错误，您还可以输入" + i + "次", title(unlock));
		}
		assertFalse(unlock.isFinishing());
		draw(unlock, Z);
		assertTrue(unlock.isFinishing());
		assertEquals("输入次数已过，请重新启动", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SettingSupport.user().getInt("uid", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotLinkLogsOut() throws Exception {
		SettingSupport.loggedIn();
		saved(L);
		ShouShi_Activity unlock = lock("no");
		// The forgot link logs out at once, with nothing drawn.
		unlock.findViewById(R.id.wangjishoushi).performClick();
		assertEquals(-1, SettingSupport.user().getInt("uid", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}
}
