/*
 * Static helpers that act on a BaiduMap passed in by the caller, keeping no state between calls.
 * They move or animate the camera to one point or to the bounds of several points, and add
 * markers, animated markers, circles and polylines, returning the overlay created. They also
 * attach a Serializable payload to a marker under the key "info" and read it back, measure the
 * distance between two points, and size a map area from the screen size minus dp margins.
 */
package cn.alvotro.smartkits.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图工具类
 *
 */
public class BaiDuMapUtil {

    /**
     * 修改地图中心点
     *
     * @param latlng
     */
    public static void moveMapSatusCenter(LatLng latlng, BaiduMap aMap) {
        // newLatLng carries only a position, so the camera moves to the new centre and the current
        // zoom level is kept.
        aMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
    }

    /**
     * 修改地图中心点
     *
     * @param latlng
     * @param zoom   修改后的放大级别，为0时使用最大级别减3
     */
    public static void moveMapSatusCenter(LatLng latlng, BaiduMap aMap,
                                          float zoom) {
        // A zoom of exactly 0 means "use the map's maximum level minus 3"; for example, a maximum
        // of 21 gives level 18. Any other value is passed to the SDK as given.
        if (zoom == 0) {
            aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng,
                    aMap.getMaxZoomLevel() - 3));
        } else
            aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng,
                    zoom));
    }

    /**
     * 按所有坐标点的范围调整地图视野
     *
     * @param latlngs
     */
    public static void moveMapStatusCenterBundler(LatLng[] latlngs,
                                                  BaiduMap aMap, int widhpx, int hightpx) {
        // Every point is included so that the resulting bounds contain them all, and the camera is
        // then fitted to those bounds within widhpx by hightpx pixels.
        LatLngBounds.Builder buider = new LatLngBounds.Builder();
        for (int i = 0; i < latlngs.length; i++) {
            buider.include(latlngs[i]);
        }
        aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                buider.build(), widhpx, hightpx));
    }

    /**
     * 按所有坐标点的范围调整地图视野
     *
     * @param latlngs
     */
    public static void moveMapStatusCenterBundlercc(LatLng[] latlngs,
                                                    BaiduMap aMap, int widhpx, int hightpx, LatLng cc) {
        // Builds the bounds the same way as moveMapStatusCenterBundler and animates to them.
        LatLngBounds.Builder buider = new LatLngBounds.Builder();
        for (int i = 0; i < latlngs.length; i++) {
            buider.include(latlngs[i]);
        }

        aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                buider.build(), widhpx, hightpx));
    }

    /**
     * 按给定范围设置地图视野（无动画）
     *
     * @param buider
     */
    public static void moveMapGuji(LatLngBounds buider,
                                   BaiduMap aMap, int widhpx, int hightpx) {


        // setMapStatus applies the new view at once; the other bounds methods here animate.
        aMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                buider, widhpx, hightpx));
    }

    /**
     * 按给定范围调整地图视野（动画），异常时忽略
     *
     * @param buider
     */
    public static void moveMapGujiAnim(LatLngBounds buider,
                                       BaiduMap aMap, int widhpx, int hightpx) {
        // Any exception thrown while building or applying the update is swallowed. On failure the
        // camera stays where it was and the caller gets no signal.
        try {

            aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                    buider, widhpx, hightpx));
        } catch (Exception e) {

        }
    }

    /**
     * 按给定范围调整地图视野（动画）
     *
     * @param buider
     */
    public static void moveMapStatusBounds(LatLngBounds buider,
                                           BaiduMap aMap, int widhpx, int hightpx) {

        aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                buider, widhpx, hightpx));
    }

    /**
     * 添加Marker的图
     *
     * @param drawable 图资源id
     * @param latlng   经纬坐标
     */
    public static Marker addMarkerImage(int drawable, LatLng latlng, BaiduMap aMap) {

        // An anchor of (0.5, 0.5) centres the icon on the coordinate, rather than hanging it from
        // its bottom edge. The overlay returned by addOverlay is cast to Marker.
        return (Marker) aMap.addOverlay(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(drawable)).anchor(0.5f, 0.5f));

    }

    /**
     * 添加Marker的图
     *
     * @param drawable 图资源id
     * @param latlng   经纬坐标
     */
    public static Marker addMarkerImage2(int drawable, LatLng latlng, BaiduMap aMap) {
        // No anchor is set here, so the SDK's default anchor applies, unlike in addMarkerImage.
        return (Marker) aMap.addOverlay(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(drawable)));

    }

    /**
     * 添加Marker的图
     *
     * @param bitmap   图片
     * @param latlng   经纬坐标
     */
    public static Marker addMarkerBitMap(Bitmap bitmap, LatLng latlng, BaiduMap aMap) {
        // Same placement as addMarkerImage, but the icon comes from a Bitmap instead of a resource
        // id.
        return (Marker) aMap.addOverlay(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f));
    }

    /**
     * 添加Marker的图
     *
     * @param view     图的View
     * @param latlng   经纬坐标
     * @param anchorx  锚点描述
     * @param anchory  锚点描述
     */
    public static Marker addMarkerView(View view, LatLng latlng, BaiduMap aMap, float anchorx, float anchory) {
        // The icon is built from the given view, and draggable(false) stops the user from moving
        // the marker.
        return (Marker) aMap.addOverlay(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromView(view)).anchor(anchorx, anchory).draggable(false));
    }

    /**
     * The descriptor is created first and appended to the caller's list before the marker is
     * added, so the list must be non-null and grows by one on each call.
     */
    public static Marker addMarkerView(View view, LatLng latlng, BaiduMap aMap, float anchorx, float anchory, List<BitmapDescriptor> bitmapDescriptorList) {
        BitmapDescriptor bitmapDescriptortemp = BitmapDescriptorFactory.fromView(view);
        bitmapDescriptorList.add(bitmapDescriptortemp);
        return (Marker) aMap.addOverlay(new MarkerOptions().position(latlng)
                .icon(bitmapDescriptortemp).anchor(anchorx, anchory).draggable(false));
    }

    /**
     * 添加Marker的图
     *
     * @param bitmapDescriptors
     * @param latlng
     * @param aMap
     * @param anchorx
     * @param anchory
     * @return
     */
    public static Marker addMarkericons(
            ArrayList<BitmapDescriptor> bitmapDescriptors, LatLng latlng, BaiduMap aMap, float anchorx, float anchory, int period) {
        // Passing several descriptors with a period gives a marker that cycles through the icons
        // in list order.
        return (Marker) aMap.addOverlay(new MarkerOptions().position(latlng)
                .icons(bitmapDescriptors).anchor(anchorx, anchory).period(period).draggable(false));
    }


    /**
     * 为Marker加数据
     *
     * @param mark  添加数据为Marker对象
     * @param info  数据，Serializable序列号的对象
     */
    public static void addMarkerObject(Serializable info, Marker mark) {
        // A new Bundle replaces any extra info already on the marker, so only the "info" entry
        // remains afterwards.
        Bundle extraInfo = new Bundle();
        extraInfo.putSerializable("info", info);
        mark.setExtraInfo(extraInfo);
    }

    /**
     * 为Marker获取数据
     *
     * @param mark Marker对象
     * @return 获取Marker绑定的数据，Serializable序列号的对象
     */
    public static Serializable getMarkerObject(Marker mark) {
        Bundle extraInfo = mark.getExtraInfo();
        // Returns null both when the marker has no Bundle and when the Bundle has no "info" entry.
        if (extraInfo != null) {
            return extraInfo.getSerializable("info");
        } else {
            return null;
        }
    }

    /**
     * 画圆
     *
     * @param cenpoint
     * @param radius    半径
     * @param aMap
     * @param color
     * @param colorrang
     * @param wideth
     * @return
     */
    public static com.baidu.mapapi.map.Circle drawCircle(LatLng cenpoint, float radius, BaiduMap aMap, int color, int colorrang, int wideth) {

        // The radius is cast to int, which truncates toward zero, so 12.9 becomes 12. The stroke
        // uses wideth and color, and the fill uses colorrang.
        return (Circle) aMap.addOverlay(new CircleOptions().center(cenpoint)
                .radius((int) radius).stroke(new Stroke(wideth, color))
                .fillColor(colorrang));

    }


    /**
     * 计算两点之间的直线距离，单位为米
     *
     * @param p1
     * @param p2
     * @return
     */
    public static float getDistance(LatLng p1, LatLng p2) {

        // The double distance returned by the SDK is narrowed to float.
        return (float) DistanceUtil.getDistance(p1, p2);
    }

    /**
     * 画多边线
     *
     * @param aMap
     * @param latlngs
     * @param colorInt
     * @param isxvxian
     * @param width
     * @return
     */
    public static Polyline addPolyline(BaiduMap aMap, List<LatLng> latlngs, int colorInt, boolean isxvxian, int width) {

        // isxvxian chooses a dotted line when true and a solid line when false.
        return (Polyline) aMap.addOverlay(new PolylineOptions().points(latlngs).color(colorInt)
                .dottedLine(isxvxian).width(width));

    }

    /**
     * 地图显示区域宽高及屏幕宽高（像素）
     *
     * @param x 边距
     * @param y 边距
     * @return
     */
    public static int[] getsuofangwidthheight(Activity act, int x, int y) {
        WindowManager wm = act.getWindowManager();

        // Height and width are the default display's size in pixels.
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        // A margin of 0 is replaced with 50 dp, so a caller cannot ask for no margin.
        if (y == 0) y = 50;
        if (x == 0) x = 50;
        // The dp margins are converted to pixels by DensityUtils before being subtracted from the
        // screen width and height.
        int mapSHowWight = width - DensityUtils.dip2px(act, x);
        int mapShowHeight = height - DensityUtils.dip2px(act, y);


        // The array order is map width, map height, screen width, screen height.
        return new int[]{mapSHowWight, mapShowHeight, width, height};
    }
}
