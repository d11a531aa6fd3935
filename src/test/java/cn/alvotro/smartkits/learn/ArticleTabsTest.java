/*
 * Robolectric tests of Main_beixue_New3 and its pager pages, and of Main_Beixue_Activity_Html and
 * PinPai_More_Activity, run against the stub server's article data. Native graphics give real
 * bitmap sizes, and the 360x1400dp screen is tall enough that list rows exist as children, so
 * getChildAt can read them. page() finds a pager fragment by its tag, rows() waits for a row count
 * and for layout, and until() advances the clock on each poll so delayed image replies arrive.
 * Tests change server records between loads to check refresh, paging, short groups, missing
 * subtitles and error replies.
 */
package cn.alvotro.smartkits.learn;

import static cn.alvotro.smartkits.ServerSupport.idleFor;
import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.Main_Beixue_Activity_Html;
import cn.alvotro.smartkits.Main_beixue_New3;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.beixueFramgent.PinPai_More_Activity;
import cn.alvotro.smartkits.beixueFramgent.Qinzi_Framgent;
import cn.alvotro.smartkits.beixueFramgent.Tuijian_Framgent;
import cn.alvotro.smartkits.util.view.LoadMoreListView;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The learning tab: article types, the recommended and brand pages, the parent-child list and the brand list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class ArticleTabsTest {

	/**
	 * Builds a new activity on each call, so server data changed beforehand is what the new
	 * activity loads.
	 */
	private static Main_beixue_New3 open() {
		return Robolectric.buildActivity(Main_beixue_New3.class).setup().get();
	}

	/**
	 * FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<item id>". This
	 * returns null until the adapter is set or the fragment exists, so it can be polled without
	 * throwing.
	 */
	private static Fragment page(Main_beixue_New3 a, int i) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		return pages == null ? null : a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pages.getItemId(i));
	}

	private static LoadMoreListView list(View root) {
		return (LoadMoreListView) root.findViewById(R.id.listView);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits while letting the app's delays pass (image replies are delivered 100 ms late). */
	private static void until(BooleanSupplier condition) throws Exception {
		// Each poll first moves the looper clock 20 ms, so a reply held back 100 ms arrives within
		// about five polls.
		idleUntil(() -> {
			idleFor(20);
			return condition.getAsBoolean();
		});
	}

	/** Waits for the list to hold n rows (plus its load-more footer), laid out. */
	private static void rows(LoadMoreListView l, int n) throws Exception {
		// The count includes the load-more footer, so n articles give n + 1. The extra 100 ms lets
		// layout create the child views that tests read with getChildAt.
		idleUntil(() -> l.getCount() == n + 1);
		idleFor(100);
	}

	private static String link(StubServer s, String id) {
		return "http://127.0.0.1:" + s.port + "/upload/learn/article/" + id + ".html";
	}

	@Test
	public void oneTabPerArticleTypeAndTheNoNetworkViewWhenTheServerFails() throws Exception {
		StubServer s = ServerSupport.server();
		Main_beixue_New3 a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The article types arrive asynchronously, and the adapter is set only once they are
		// parsed.
		idleUntil(() -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("推荐", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("亲子小报", ((TextView) strip.getChildAt(2)).getText().toString());
		// tids 0 and 1 are recommended pages, the others lists
		assertTrue(page(a, 0) instanceof Tuijian_Framgent);
		// Clicking the third strip entry moves the pager to item 2, where a Qinzi_Framgent is
		// expected rather than a recommended page.
		strip.getChildAt(2).performClick();
		idleFor(100);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(page(a, 2) instanceof Qinzi_Framgent);
		assertEquals(View.GONE, a.findViewById(R.id.sorry_view).getVisibility());

		// the server fails: no tabs, the "no network" view
		s.db.put("article_types", new JSONArray().put("broken"));
		Main_beixue_New3 b = open();
		idleUntil(() -> b.findViewById(R.id.sorry_view).getVisibility() == View.VISIBLE);
		assertEquals("当前网络无法连接", text(b.getWindow().getDecorView(), R.id.sorry_view_id));
		// After the failure no adapter is ever set, so the pager stays empty behind the sorry
		// view.
		assertNull(((ViewPager) b.findViewById(R.id.pager)).getAdapter());
	}

	@Test
	public void recommendedShowsTheBannerAndGroupsRefreshesAndOpensArticlesAndTheBrandList() throws Exception {
		StubServer s = ServerSupport.server();
		Main_beixue_New3 a = open();
		idleUntil(() -> page(a, 0) != null && page(a, 0).getView() != null);
		Tuijian_Framgent tuijian = (Tuijian_Framgent) page(a, 0);
		LoadMoreListView l = list(tuijian.getView());
		// Three rows: the top banner row plus two groups, each headed by its title_id.
		rows(l, 3);
		View top = l.getChildAt(0);
		assertEquals("开学季：帮孩子养成好习惯", text(top, R.id.textView_top_black));
		assertEquals("热门推荐", text(l.getChildAt(1), R.id.title_id));
		assertEquals("睡前故事怎么讲", text(l.getChildAt(1), R.id.tuijian_black_4));
		assertEquals("精选绘本", text(l.getChildAt(2), R.id.title_id));
		// no "more" on the recommended page
		assertEquals(View.GONE, l.getChildAt(1).findViewById(R.id.jiazai).getVisibility());
		// the banner comes from the image server at the screen's width x half of it
		ImageView banner = (ImageView) top.findViewById(R.id.image_top);
		until(() -> banner.getDrawable() instanceof BitmapDrawable);
		Bitmap bm = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		// 360 x 180 follows from the 360dp screen width at the default density, halved for the
		// height.
		assertEquals(360, bm.getWidth());
		assertEquals(180, bm.getHeight());

		// an article opens in the web page
		banner.performClick();
		// The banner's click starts an activity whose "url" extra is article 101's link; building
		// the HTML activity from that intent shows its WebView loads the same URL.
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(link(s, "101"), article.getStringExtra("url"));
		Main_Beixue_Activity_Html html = Robolectric.buildActivity(Main_Beixue_Activity_Html.class, article).setup().get();
		assertEquals(link(s, "101"), shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());
		// The third slot of the second group opens article 108.
		l.getChildAt(2).findViewById(R.id.clickother3).performClick();
		assertEquals(link(s, "108"), shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		// refresh reloads the page
		s.find("articles", "id", "101").put("title", "新学期");
		// onRefresh is called directly, without a pull gesture; the new title only shows after the
		// reload reply arrives.
		tuijian.onRefresh();
		idleUntil(() -> "新学期".equals(text(l.getChildAt(0), R.id.textView_top_black)));

		// the brand page: each group's "more" opens that brand's list
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		idleUntil(() -> page(a, 1) != null && page(a, 1).getView() != null);
		LoadMoreListView brands = list(page(a, 1).getView());
		// The brand page has two groups, and unlike the recommended page its "more" entry is
		// visible.
		rows(brands, 2);
		View more = brands.getChildAt(0).findViewById(R.id.jiazai);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("更多童趣绘本馆", ((TextView) ((ViewGroup) more).getChildAt(0)).getText().toString());
		more.performClick();
		Intent brand = shadowOf(a).getNextStartedActivity();
		// The extra carries the brand name and a number joined by a comma; the list screen's title
		// is "品牌-" plus the part before the comma.
		assertEquals("童趣绘本馆,21", brand.getStringExtra("tid"));

		// the brand list: pages of 4, load more
		PinPai_More_Activity p = Robolectric.buildActivity(PinPai_More_Activity.class, brand).setup().get();
		assertEquals("品牌-童趣绘本馆", text(p.getWindow().getDecorView(), R.id.comon_top_title));
		LoadMoreListView pl = list(p.getWindow().getDecorView());
		rows(pl, 4);
		assertEquals("认识颜色", text(pl.getChildAt(0), R.id.textView_top_black));
		// Reporting an idle scroll state asks for the next page; the count goes from 4 to 5, so
		// that page holds one article.
		pl.onScrollStateChanged(pl, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(pl, 5);
		assertEquals("彩泥小课堂", text(pl.getChildAt(4), R.id.textView_other_black));
		// Position 4 is the article loaded by the second page, and it opens article 215.
		pl.performItemClick(pl.getChildAt(4), 4, 4);
		assertEquals(link(s, "215"), shadowOf(p).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void parentChildListPagesByFourLoadsMoreRefreshesAndOpensAnArticle() throws Exception {
		StubServer s = ServerSupport.server();
		Main_beixue_New3 a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		idleUntil(() -> pager.getAdapter() != null);
		// The pager is moved to item 2 first, because the fragment for that page does not exist
		// until it is shown or next to the current item.
		pager.setCurrentItem(2);
		idleUntil(() -> page(a, 2) != null && page(a, 2).getView() != null);
		Qinzi_Framgent qinzi = (Qinzi_Framgent) page(a, 2);
		LoadMoreListView l = list(qinzi.getView());
		rows(l, 4);
		// the first row is the large one
		assertEquals("宝宝挑食怎么办", text(l.getChildAt(0), R.id.textView_top_black));
		assertEquals("夏季防晒小常识", text(l.getChildAt(1), R.id.textView_other_black));
		ImageView small = (ImageView) l.getChildAt(1).findViewById(R.id.image_other);
		until(() -> small.getDrawable() instanceof BitmapDrawable);
		// (360 - 2 x 10dp) / 3 wide, 1.65 : 1
		assertEquals(113, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
		assertEquals(68, ((BitmapDrawable) small.getDrawable()).getBitmap().getHeight());

		// scrolled to the end: the next 4, then the last 2
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(l, 8);
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(l, 10);
		assertEquals("给孩子的零花钱", text(l.getChildAt(9), R.id.textView_other_black));

		l.performItemClick(l.getChildAt(1), 1, 1);
		assertEquals(link(s, "302"), shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		// refresh starts again from the first page
		qinzi.onRefresh();
		// After the refresh the list is back to 4 rows, so the pages loaded by scrolling are
		// dropped rather than kept.
		rows(l, 4);
	}

	@Test
	public void recommendedGroupsRefreshedWithFewerArticlesShowNoneOfTheEarlierOnes() throws Exception {
		StubServer s = ServerSupport.server();
		Main_beixue_New3 a = open();
		idleUntil(() -> page(a, 0) != null && page(a, 0).getView() != null);
		Tuijian_Framgent tuijian = (Tuijian_Framgent) page(a, 0);
		LoadMoreListView l = list(tuijian.getView());
		rows(l, 3);
		// The first group is renamed and cut to two ids, and the second group to one id, so the
		// re-rendered rows must hide slots filled by the earlier load.
		JSONArray groups = s.find("article_pages", "tid", "0").getJSONArray("types");
		groups.getJSONObject(0).put("name", "本周推荐").put("ids", new JSONArray().put("102").put("103"));
		groups.getJSONObject(1).put("ids", new JSONArray().put("106"));
		tuijian.onRefresh();
		// Waits for the new title and then lets layout settle before reading the slots.
		idleUntil(() -> "本周推荐".equals(text(l.getChildAt(1), R.id.title_id)));
		idleFor(100);
		View two = l.getChildAt(1), three = l.getChildAt(2);
		assertEquals("孩子爱问为什么", text(two, R.id.tuijian_black_2));
		assertTrue(two.findViewById(R.id.tuijian_lin2).isShown());
		// the slots left over from the longer groups are not shown
		for (int id : new int[] {R.id.tuijian_lin3, R.id.tuijian_lin4}) assertFalse(two.findViewById(id).isShown());
		assertEquals("图画书里的四季", text(three, R.id.tuijian_other3_black1));
		for (int id : new int[] {R.id.clickother2, R.id.clickother3}) assertFalse(three.findViewById(id).isShown());
	}

	@Test
	public void anArticleLackingItsSubtitleEndsEachListAfterTheArticlesBeforeIt() throws Exception {
		StubServer s = ServerSupport.server();
		// Removing sub_title from 103 and 302 cuts the recommended list to the banner row and the
		// parent-child list to its first row: each list keeps only the articles before the
		// stripped one.
		for (String id : new String[] {"103", "302"}) s.find("articles", "id", id).remove("sub_title");
		Main_beixue_New3 a = open();
		idleUntil(() -> page(a, 0) != null && page(a, 0).getView() != null);
		LoadMoreListView l = list(page(a, 0).getView());
		rows(l, 1);
		assertEquals("开学季：帮孩子养成好习惯", text(l.getChildAt(0), R.id.textView_top_black));

		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		idleUntil(() -> page(a, 2) != null && page(a, 2).getView() != null);
		LoadMoreListView q = list(page(a, 2).getView());
		rows(q, 1);
		assertEquals("宝宝挑食怎么办", text(q.getChildAt(0), R.id.textView_top_black));

		// The brand list is built straight from a tid extra in the same name-comma-number form,
		// without going through the brand page.
		PinPai_More_Activity p = Robolectric.buildActivity(PinPai_More_Activity.class,
				new Intent().putExtra("tid", "童趣绘本馆,21")).setup().get();
		LoadMoreListView pl = list(p.getWindow().getDecorView());
		rows(pl, 4);
		// and on a refresh
		s.find("articles", "id", "212").remove("sub_title");
		p.onRefresh();
		rows(pl, 1);
		assertEquals("认识颜色", text(pl.getChildAt(0), R.id.textView_top_black));
	}

	@Test
	public void anErrorReplyShowsTheServersMessage() throws Exception {
		StubServer s = ServerSupport.server();
		// With no page record for tid 0, the server replies with an error whose message is shown
		// as a toast; the list keeps only its footer, a count of 1.
		s.remove("article_pages", s.find("article_pages", "tid", "0"));
		Main_beixue_New3 a = open();
		idleUntil(() -> "该分类暂无推荐".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list(page(a, 0).getView()).getCount());
	}
}
