/*
 * Starts turn-by-turn navigation between two points passed as the extras startx/starty and
 * endx/endy. The points are converted by GPSUtil.bd09_To_Gcj02 into GCJ-02 route nodes, and the
 * Baidu navigation engine is initialised on first use with a folder on external storage. Route
 * planning runs either at once, when the engine is already up, or from initSuccess; once a route
 * is ready, DemoRoutePlanListener opens BNGuideActivity. Any result from that screen closes this
 * activity.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.alvotro.smartkits.util.GPS;
import cn.alvotro.smartkits.util.GPSUtil;
import cn.alvotro.smartkits.util.loading.SpotsDialog;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Navi_Activity extends BaseActivity {

	private String mSDCardPath = null;
	private String APP_FOLDER_NAME = "BOBOLOOKS";
	private SpotsDialog spotsDialog;
	public String ROUTE_PLAN_NODE = "routePlanNode";
	private BNRoutePlanNode sNode = null;
	private BNRoutePlanNode eNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The extras are read as doubles, so a missing key reads as 0.0.
			Log.i("supeng", bundle.getDouble("startx") + "-"
					+ bundle.getDouble("starty") + "," + bundle.getDouble("endx")
					+ "-" + bundle.getDouble("endy"));
			GPS gpsstart = GPSUtil.bd09_To_Gcj02(bundle.getDouble("startx"),
					bundle.getDouble("starty"));
			GPS gpssend = GPSUtil.bd09_To_Gcj02(bundle.getDouble("endx"),
					bundle.getDouble("endy"));
			// Both nodes are built from the converted longitude and latitude and tagged as GCJ-02,
			// labelled "起点" (start) and "终点" (end).
			sNode = new BNRoutePlanNode(gpsstart.getWgLon(), gpsstart.getWgLat(),
					"起点", null, BNRoutePlanNode.CoordinateType.GCJ02);
			eNode = new BNRoutePlanNode(gpssend.getWgLon(), gpssend.getWgLat(),
					"终点", null, BNRoutePlanNode.CoordinateType.GCJ02);
		}
		// On first launch the engine is initialised and route planning starts from initSuccess. If
		// external storage is not mounted, initNavi is not called at all and no loading dialog is
		// shown.
		if (!BaiduNaviManager.isNaviInited()) {
			if (initDirs()) {
				initNavi();
				spotsDialog = new SpotsDialog(this);
				spotsDialog.show();
			}
		} else {
			routeplanToNavi();
		}
		this.setContentView(R.layout.navi_activity);

	}

	private void initNavi() {
		// The engine's native libraries are looked up in BaiduNaviSDK_SO directly under the
		// external storage root.
		BaiduNaviManager
				.getInstance()
				.setNativeLibraryPath(
						mSDCardPath + "/" + "BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {

					}

					public void initSuccess() {
						// The loading dialog opened in onCreate is closed before planning starts.
						spotsDialog.dismiss();
						routeplanToNavi();
					}

					public void initStart() {
					}

					public void initFailed() {
						spotsDialog.dismiss();
						Toast.makeText(Navi_Activity.this, "百度导航引擎初始化失败",
								Toast.LENGTH_SHORT).show();
					}
				}, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 开始算路
	 * */

	private void routeplanToNavi() {

		// Without the extras both nodes stay null, so no route is planned and the screen just
		// stays open.
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1,
					true, new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * 开始算路回调
	 * */

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		/**
		 * The start node handed on to the guidance screen under ROUTE_PLAN_NODE.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(Navi_Activity.this,
					BNGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE,
					mBNRoutePlanNode);
			intent.putExtras(bundle);

			// Request code 3; onActivityResult finishes on any answer, so leaving guidance also
			// leaves this screen.
			Navi_Activity.this.startActivityForResult(intent, 3);
		}

		@Override
		public void onRoutePlanFailed() {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/**
	 * Returns false when external storage is not mounted or when creating the APP_FOLDER_NAME
	 * folder throws; otherwise true.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private String getSdcardDir() {
		// Compared without case against MEDIA_MOUNTED; any other storage state yields null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

}
