package cn.alvotro.smartkits;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.alvotro.smartkits.adapter.GrideViewAdapter;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideViewActivity1 extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private GrideViewAdapter vpAdapter;
    private ArrayList<View> views;
    /**
     * Only the length of this array is read: it fixes the page dot count at three and the upper
     * bound that setCurDot accepts.
     */
    private static final int[] pics = {0, 1, 2};
    /**
     * One indicator dot per page; a disabled dot marks the current page and enabled dots mark the
     * others.
     */
    private ImageView[] points;
    /**
     * Index of the page whose dot is disabled; initPoint starts it at 0 and only setCurDot changes
     * it.
     */
    private int currentIndex;
    private ImageView startBt;
    /**
     * Intent extra read in onCreate; startbutton opens MainActivity only when it is null or empty.
     */
    private String about = "";
    /**
     * Real display size in pixels, set in onCreate before initView; most positions scale from it
     * as width / 640f, which is 1.6875 on a 1080-wide screen.
     */
    private int width = 0;
    private int height = 0;
    private ImageView carView;//小车
    private RelativeLayout carlayout;//小车动画的图层
    private ImageView local;//抖动的底部
    private float bilv;//和1080做比例
    private ImageView guide_shan_id;
    private ImageView guide_shan_id2;
    private ImageView guide_leftword_id;
    private ImageView guide_rightword_id;
    private ImageView guide_yunm_id;
    private ImageView guide_yunl1_id;
    private ImageView guide_yunr1_id;
    private ImageView guide_beibei_id;
    private ImageView guide_page1buttom_id;
    private ImageView guide_page1buttom_id2;
    private List<Bitmap> myBitmaps = new ArrayList(); //销毁时回收的图片
    private View view1;
    private View view2;
    private View view3;
    /**
     * Page animations are grouped per page so onPageSelected can start the selected page's sets
     * and end the rest, and onDestroy can cancel them all; page 1 sets start at once in initView,
     * while page 2 and 3 sets start only when their page is selected.
     */
    private List<AnimatorSet> animatorSetspage1 = new ArrayList();
    private List<AnimatorSet> animatorSetspage2 = new ArrayList();
    private List<AnimatorSet> animatorSetspage3 = new ArrayList();
    /**
     * Page 1 single animators (the dropping figure and both wheels) kept apart from the sets but
     * started, ended and cancelled with page 1.
     */
    private List<ObjectAnimator> objectAnimatorpage1 = new ArrayList();
    /**
     * Sum of the scaled heights that suodang gives to the page 1 top and bottom images; it must be
     * filled before initView places the local marker, which subtracts height from it.
     */
    private int suofangcha=0;

    /**
     * Sets up the window flags for the running API level, then reads the real display size with
     * DensityUtils.getRealSize before any view is built, because every layout margin and bitmap
     * size below is derived from width and height. setContentView has to come before initView and
     * initView before initData: initView looks up R.id.viewpager in the content view and creates
     * the views list and adapter that initData then fills and attaches.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (Build.VERSION.SDK_INT < 16)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        Point point = new Point();
        DensityUtils.getRealSize(getWindowManager().getDefaultDisplay(), point);
        width = point.x;
        height = point.y;
        about = getIntent().getStringExtra("about");

        setContentView(R.layout.guide);
        initView();
        initData();
    }


    /**
     * Called after initView: the three pages are added to the same list the adapter was built
     * with, before setAdapter, so the pager sees all three pages when the adapter is attached.
     */
    private void initData() {
        viewPager.setOnPageChangeListener(this);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startbutton();
            }
        });
        initPoint();
        viewPager.setAdapter(vpAdapter);
    }

    /**
     * Reads the first pics.length children of R.id.ll as the dots, so that layout needs at least
     * three children. All dots start enabled and dot 0 is then disabled to mark the first page.
     */
    private void initPoint() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);

        points = new ImageView[pics.length];

        for (int i = 0; i < pics.length; i++) {
            points[i] = (ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setTag(i);
        }
        currentIndex = 0;
        points[currentIndex].setEnabled(false);
    }

    /**
     * Inflates the three pages, gives page 1 its scaled bitmaps, layout margins and animations,
     * then hands pages 2 and 3 to page2View and page3View, and finally finds the pager, the start
     * button on page 3 and builds the empty views list and adapter. Each decoded bitmap goes into
     * myBitmaps once, even when two ImageViews show it, so onDestroy recycles it once.
     */
    private void initView() {
        LayoutInflater mLi = LayoutInflater.from(this);
        view1 = mLi.inflate(R.layout.guide_view01, null);
        view2 = mLi.inflate(R.layout.guide_view02, null);
        view3 = mLi.inflate(R.layout.guide_view03, null);
        //*******************背景图*****page1************************************************************************************
        Bitmap guide_page1topimg = suodang(getResources(), R.drawable.guide_page1top);
        // The suodang call for this image adds its scaled height to suofangcha, as the later call
        // for the bottom image also does.
        myBitmaps.add(guide_page1topimg);
        ((ImageView) view1.findViewById(R.id.guide_page1top_id)).setImageBitmap(guide_page1topimg);
        guide_shan_id = (ImageView) view1.findViewById(R.id.guide_shan_id);
        guide_shan_id2 = (ImageView) view1.findViewById(R.id.guide_shan_id2);
        guide_leftword_id = (ImageView) view1.findViewById(R.id.guide_leftword_id);
        guide_rightword_id = (ImageView) view1.findViewById(R.id.guide_rightword_id);
        guide_yunm_id = (ImageView) view1.findViewById(R.id.guide_yunm_id);
        guide_yunl1_id = (ImageView) view1.findViewById(R.id.guide_yunl1_id);
        guide_yunr1_id = (ImageView) view1.findViewById(R.id.guide_yunr1_id);
        guide_beibei_id = (ImageView) view1.findViewById(R.id.guide_beibei_id);

        //左右文字
        Bitmap guide_leftword_bit;
        Bitmap guide_rightword_bit;
        // On a 1440-wide screen the _2k variant applies the fixed factor 1.6875, the one suodang3
        // would use at width 1080, instead of 1440 / 640 = 2.25.
        if (width == 1440) {
            guide_leftword_bit = suodang3_2k(getResources(), R.drawable.guide_leftword);
            guide_rightword_bit = suodang3_2k(getResources(), R.drawable.guide_rightword);
        } else {
            guide_leftword_bit = suodang3(getResources(), R.drawable.guide_leftword);
            guide_rightword_bit = suodang3(getResources(), R.drawable.guide_rightword);
        }
        //记录以便回收
        myBitmaps.add(guide_leftword_bit);
        myBitmaps.add(guide_rightword_bit);

        //文字
        guide_leftword_id.setImageBitmap(guide_leftword_bit);
        guide_rightword_id.setImageBitmap(guide_rightword_bit);

        //山
        Bitmap guid_shan_bitmap = suodang2(getResources(), R.drawable.guide_shan);
        // One mountain bitmap feeds both ImageViews, which scroll side by side below so the strip
        // looks endless.
        myBitmaps.add(guid_shan_bitmap);
        guide_shan_id.setImageBitmap(guid_shan_bitmap);
        guide_shan_id2.setImageBitmap(guid_shan_bitmap);
        //房子
        Bitmap guide_page = suodang(getResources(), R.drawable.guide_page1buttom);
        // Same pattern as the mountains: one bitmap shown by two views that move across the screen
        // one after the other.
        myBitmaps.add(guide_page);
        guide_page1buttom_id = (ImageView) view1.findViewById(R.id.guide_page1buttom_id);
        guide_page1buttom_id.setImageBitmap(guide_page);
        guide_page1buttom_id2 = (ImageView) view1.findViewById(R.id.guide_page1buttom_id2);
        guide_page1buttom_id2.setImageBitmap(guide_page);


        carView = (ImageView) view1.findViewById(R.id.car);
        carlayout = (RelativeLayout) view1.findViewById(R.id.carlayout);
        local = (ImageView) view1.findViewById(R.id.local);
        bilv = width / 1080f; //1080是设计图时的宽度

        // With a 1080x1920 screen bilv is 1.0 and f is 1.0.
        float f = (float) height / 1920; //1920是设计图时的高度

        // 左边文字的LayoutParams
        RelativeLayout.LayoutParams lpleft = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // << 左, 上, 右, 下 >>
        lpleft.setMargins(0, (int) (height - 160f * (width / 640f)), 0, 0);
        // Left text sits 160 design units above the bottom edge: on 1080x1920 the top margin is
        // 1920 - 160 * 1.6875 = 1650 px.
        guide_leftword_id.setLayoutParams(lpleft);
        // 右边文字的LayoutParams
        RelativeLayout.LayoutParams lpright = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // << 左, 上, 右, 下 >>
        lpright.setMargins(0, (int) (height - 140f * (width / 640f) + guide_rightword_bit.getHeight()), 0, 0);
        // Right text starts 140 units above the bottom plus its own bitmap height, so it sits
        // roughly one line under the left text.
        guide_rightword_id.setLayoutParams(lpright);
        //文字动画提出来
        zuoyouDonghua(guide_leftword_id, guide_rightword_id, guide_rightword_bit.getWidth());

        // 创建一个 LayoutParams
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 左, 上, 右, 下
        lp.setMargins((int) (228f * bilv), (int) (145f * (width / 640f)), 0, 0);

        // 给车添加LAyoutParams属性
        carlayout.setLayoutParams(lp);


        // 创建一个 LayoutParams
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 40), DensityUtils.dip2px(this, 50));//设计图片的宽度
        // 左, 上, 右, 下
        lp2.setMargins((int) (228f * bilv), (int) ((725f * (width / 640f) + width / 640f * 50 - (suofangcha - height))), 0, 0);
        // 给底部添加LayoutParams属性
        local.setLayoutParams(lp2);


        //贝贝
        RelativeLayout.LayoutParams guide_beibeilp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 60), DensityUtils.dip2px(this, 60));//设计图片的宽度
        // 左, 上, 右, 下
        guide_beibeilp2.setMargins(width / 2 - width / 4, (int) (100f * (width / 640f)), 0, 0);
        // On 1080 width the left margin is 540 - 270 = 270 px and the top margin is (int)(100 *
        // 1.6875) = 168 px; the animator below drops it from 100 px above that spot.
        guide_beibei_id.setLayoutParams(guide_beibeilp2);

        // Started here and also kept in objectAnimatorpage1 so it replays whenever page 0 is
        // selected again.
        ObjectAnimator guide_beibeixia = ObjectAnimator.ofFloat(guide_beibei_id, "translationY",
                new float[]{-100, guide_beibei_id.getTranslationY()});
        guide_beibeixia.setDuration(1000);
        guide_beibeixia.setInterpolator(new AccelerateInterpolator());
        guide_beibeixia.start();
        objectAnimatorpage1.add(guide_beibeixia);

        //中间云
        RelativeLayout.LayoutParams guide_yunmlp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 150), DensityUtils.dip2px(this, 75));//设计图片的宽度
        // 左, 上, 右, 下
        guide_yunmlp2.setMargins((int) (298f * bilv), (int) (479f * (width / 640f) + width / 640f * 50), 0, 0);
        // Top margin on 1080 width: (int)(479 * 1.6875 + 1.6875 * 50) = 892 px; the two side
        // clouds use the same form with 549 and 409.
        guide_yunm_id.setLayoutParams(guide_yunmlp2);

        RelativeLayout.LayoutParams guide_yunl1_idlp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 150), DensityUtils.dip2px(this, 75));//设计图片的宽度
        // 左, 上, 右, 下
        guide_yunl1_idlp2.setMargins(-1000, (int) (549f * (width / 640f) + width / 640f * 50), 0, 0);
        // The -1000 left margin keeps this cloud off screen until zuoyouDonghua2 moves it in by
        // translation.
        guide_yunl1_id.setLayoutParams(guide_yunl1_idlp2);

        RelativeLayout.LayoutParams guide_yunr1_idlp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 150), DensityUtils.dip2px(this, 75));//设计图片的宽度
        // 左, 上, 右, 下
        guide_yunr1_idlp2.setMargins(-1000, (int) (409f * (width / 640f) + width / 640f * 50), 0, 0);
        guide_yunr1_id.setLayoutParams(guide_yunr1_idlp2);
        //最后一个参数为中间云
        zuoyouDonghua2(guide_yunl1_id, guide_yunr1_id, guide_yunm_id);


        // Logs the two derived pixel sizes under the tag "supeng".
        Log.i("supeng", "px=" + bilv * DensityUtils.dip2px(this, 76) + "," + bilv * DensityUtils.dip2px(this, 100));
        //轮子
        View lunzi1 = view1.findViewById(R.id.lunzi1);
        View lunzi2 = view1.findViewById(R.id.lunzi2);
        // Each wheel turns from 0 to 359 degrees once a second, linearly and endlessly; 359 rather
        // than 360 makes the restart frame differ from the last frame.
        ObjectAnimator lunzi1animator = ObjectAnimator.ofFloat(lunzi1, "rotation", 0, 359);
        ObjectAnimator lunzi2animator = ObjectAnimator.ofFloat(lunzi2, "rotation", 0, 359);
        lunzi1animator.setDuration(1000);
        lunzi1animator.setRepeatCount(ObjectAnimator.INFINITE);
        lunzi1animator.setInterpolator(new LinearInterpolator());
        objectAnimatorpage1.add(lunzi1animator);
        lunzi1animator.start();

        lunzi2animator.setDuration(1000);
        lunzi2animator.setRepeatCount(ObjectAnimator.INFINITE);
        lunzi2animator.setInterpolator(new LinearInterpolator());
        lunzi2animator.start();
        objectAnimatorpage1.add(lunzi2animator);


        //山的动画
        AnimatorSet animset = new AnimatorSet();
        // The first mountain moves from 0 to -1.5 width while the second moves from 1.5 width to 0
        // over the same 20 s, linear and repeated, so one copy enters as the other leaves.
        ObjectAnimator yidong = ObjectAnimator.ofFloat(guide_shan_id, "translationX", new float[]{0, 0 - width - width / 2});
        yidong.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator yidong2 = ObjectAnimator.ofFloat(guide_shan_id2, "translationX", new float[]{width + width / 2, 0});
        yidong2.setRepeatCount(ObjectAnimator.INFINITE);
        animset.play(yidong2).with(yidong);
        animset.setDuration(20000);
        animset.setInterpolator(new LinearInterpolator());
        animset.start();
        animatorSetspage1.add(animset);

        //房子的动画
        AnimatorSet animset2 = new AnimatorSet();
        // Houses loop twice as fast (10 s): the first copy from 0 to -width + 10 and the second
        // from width to 0; the 10 px offset makes the copies overlap slightly at the join.
        ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(guide_page1buttom_id, "translationX", new float[]{0, 0 - width + 10});
        yidong_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(guide_page1buttom_id2, "translationX", new float[]{width, 0});
        yidong2_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        animset2.play(yidong2_fangzi).with(yidong_fangzi);
        animset2.setDuration(10000);
        animset2.setInterpolator(new LinearInterpolator());
        animset2.start();
        animatorSetspage1.add(animset2);
        //底部下落后上下抖动
        ObjectAnimator localAnimatorxia = ObjectAnimator.ofFloat(local, "translationY",
                new float[]{0 - height, local.getTranslationY()});
        // The marker falls from one screen height above its place over 3 s; only after that fall
        // does the set start the endless 1 s bobbing of 10 dp down and back.
        localAnimatorxia.setDuration(3000);
        localAnimatorxia.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator localAnimatorshang = ObjectAnimator.ofFloat(local, "translationY",
                new float[]{local.getTranslationY(), local.getTranslationY() + DensityUtils.dip2px(this, 10)});
        localAnimatorshang.setDuration(1000);
        localAnimatorshang.setRepeatCount(ObjectAnimator.INFINITE);
        localAnimatorshang.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet animsetshang = new AnimatorSet();
        animsetshang.play(localAnimatorshang).after(localAnimatorxia);
        animsetshang.start();
        animatorSetspage1.add(animsetshang);


        //******************************page2View***********************************************************************
        page2View(view2);
        //******************************page3View***********************************************************************
        page3View(view3);

        // views is created empty here and filled in initData; the adapter receives this very list.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        vpAdapter = new GrideViewAdapter(views);

        startBt = (ImageView) view3.findViewById(R.id.enter_main);
    }

    /**
     * Page 3: a full-width background plus the figure, its two text lines and the start button,
     * all animated through guide_beibei_idDonghua and donghuaji.
     */
    private void page3View(View view) {
        ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
        Bitmap guide_backpicbit = suodang(getResources(), R.drawable.guide_backpic3);
        imageView3.setImageBitmap(guide_backpicbit);
        myBitmaps.add(guide_backpicbit);
        ImageView guide_beibei_id = (ImageView) view.findViewById(R.id.guide_beibei_id);
        guide_beibei_idDonghua(guide_beibei_id, view);


    }

    /**
     * Places the figure at the first corner of its zigzag path (340 * bilv, 160 * width / 640) so
     * it already stands where the first path segment in donghuaji begins.
     */
    private void guide_beibei_idDonghua(ImageView view, View viewLay) {
        view.setX(340 * bilv);
        view.setY(160 * (width / 640f));

        ImageView guide_wordl3_id = (ImageView) viewLay.findViewById(R.id.guide_wordl3_id);
        ImageView guide_wordr3_id = (ImageView) viewLay.findViewById(R.id.guide_wordr3_id);
        ImageView enter_main = (ImageView) viewLay.findViewById(R.id.enter_main);

        donghuaji(view, guide_wordl3_id, guide_wordr3_id, enter_main);


    }

    /**
     * Page 2: background, plane, figure with two text lines, a phone layout and two clouds. Every
     * set built here goes into animatorSetspage2 without being started, so page 2 animates only
     * once onPageSelected(1) starts it.
     */
    public void page2View(View view) {

        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        Bitmap guide_backpicbit = suodang(getResources(), R.drawable.guide_backpic2);
        imageView2.setImageBitmap(guide_backpicbit);
        myBitmaps.add(guide_backpicbit);
        //飞机
        ImageView guide_fly_id = (ImageView) view.findViewById(R.id.guide_fly_id);
        guide_fly_idDonghua(guide_fly_id);

        ImageView guide_beibei_id = (ImageView) view.findViewById(R.id.guide_beibei_id);

        ImageView guide_word1_id = (ImageView) view.findViewById(R.id.guide_word1_id);
        ImageView guide_word2_id = (ImageView) view.findViewById(R.id.guide_word2_id);

        ImageView guide_cloud1_id = (ImageView) view.findViewById(R.id.guide_cloud1_id);
        ImageView guide_cloud2_id = (ImageView) view.findViewById(R.id.guide_cloud2_id);
        LinearLayout guide_phone_layout_id = (LinearLayout) view.findViewById(R.id.guide_phone_layout_id);

        //新的一页
        guide_beibei_idDonghua(guide_beibei_id, guide_word1_id, guide_word2_id, guide_phone_layout_id);
        //云
        yunDongHua(guide_cloud1_id, guide_cloud2_id);

    }

    /**
     * Builds page 3's single unstarted set: the figure walks a three-leg zigzag, the two text
     * lines slide in, and the start button grows in. Traced on 1080 width, each leg lasts 1000 ms,
     * so the texts move from 3000 ms to 5000 ms and the button scales and fades in from 5000 ms to
     * 6000 ms.
     */
    public void donghuaji(View view, ImageView word1, ImageView word2, ImageView enter_main) {
        Bitmap word1_bit, word2_bit, enter_main_bit;
        if (width == 1440) {
            word1_bit = suodang3_2k(getResources(), R.drawable.guide_wordl3);
            word2_bit = suodang3_2k(getResources(), R.drawable.guide_wordr3);
        } else {
            word1_bit = suodang3(getResources(), R.drawable.guide_wordl3);
            word2_bit = suodang3(getResources(), R.drawable.guide_wordr3);
        }
        if (width == 1440) {
            enter_main_bit = suodang4_2k(getResources(), R.drawable.guide_startpic);
        } else {
            enter_main_bit = suodang4(getResources(), R.drawable.guide_startpic);
        }

        //记录以便回收
        myBitmaps.add(enter_main_bit);
        myBitmaps.add(word2_bit);
        myBitmaps.add(word1_bit);

        enter_main.setImageBitmap(enter_main_bit);
        word1.setImageBitmap(word1_bit);
        word2.setImageBitmap(word2_bit);
        // setX and setY place the views directly; the animators below then drive translationX from
        // these starting points.
        word1.setX(-1000);
        word1.setY((int) (750 * (width / 640f)));
        word2.setX(width);
        word2.setY((int) (750 * (width / 640f)) + word2_bit.getHeight());
        // Centres the button horizontally: on 1080 width with a 300 px bitmap its x is 540 - 150 =
        // 390.
        enter_main.setX(width / 2 - enter_main_bit.getWidth() / 2);
        enter_main.setY((int) (850 * (width / 640f)) + word2_bit.getHeight());

        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(word1, "translationX", new float[]{-1000, 0});
        yidong2_fangzi.setDuration(2000);
        ObjectAnimator yidong2_fangzia = ObjectAnimator.ofFloat(word1, "translationX", new float[]{0, -1000});
        // The 10 ms animators run at the very start of the set and put the texts off screen and
        // the button at zero alpha, so each replay of page 3 begins from the hidden state.
        yidong2_fangzia.setDuration(10);

        ObjectAnimator yidong3_fangzi = ObjectAnimator.ofFloat(word2, "translationX", new float[]{width, width - word2_bit.getWidth()});
        yidong3_fangzi.setDuration(2000);
        ObjectAnimator yidong3_fangzia = ObjectAnimator.ofFloat(word2, "translationX", new float[]{0, -1000});
        yidong3_fangzia.setDuration(10);

        ObjectAnimator enanimator = ObjectAnimator.ofFloat(enter_main, "alpha", new float[]{0.00f, 0.00f});
        enanimator.setDuration(10);


        AnimatorSet animstorset = new AnimatorSet();
        // Zigzag corners in design units; on 1080 width they become (340, 270), (740, 472), (150,
        // 843) and (820, 1046) px.
        PointF pointF1 = new PointF((int) (340 * bilv), (int) (160 * (width / 640f)));
        PointF pointF2 = new PointF((int) (740 * bilv), (int) (280 * (width / 640f)));
        PointF pointF3 = new PointF((int) (150 * bilv), (int) (500 * (width / 640f)));
        PointF pointF4 = new PointF((int) (820 * bilv), (int) (620 * (width / 640f)));


        ValueAnimator xielv1 = xielvDongHua(view, pointF2, pointF3);
        ValueAnimator xielv2 = xielvDongHua(view, pointF3, pointF4);


        ObjectAnimator enter_mainAnimator = propertyValuesHolder(enter_main);
        // Chain order: the leg from pointF1 to pointF2 runs first, then xielv1 (pointF2 to
        // pointF3), then xielv2 (pointF3 to pointF4); the texts wait for xielv2 and the button
        // waits for the left text.
        animstorset.play(xielv1).before(xielv2).after(xielvDongHua(view, pointF1, pointF2));
        animstorset.play(yidong3_fangzia);
        animstorset.play(yidong2_fangzia);
        animstorset.play(enanimator);
        animstorset.play(yidong2_fangzi).after(xielv2);
        animstorset.play(yidong3_fangzi).after(xielv2);
        animstorset.play(enter_mainAnimator).after(yidong2_fangzi);
        // Not started here; onPageSelected(2) starts it.
        animatorSetspage3.add(animstorset);

    }


    /**
     * Returns a 1000 ms animator that takes the view from invisible and zero size to full alpha
     * and scale in one pass, as used for the page 3 start button.
     */
    public ObjectAnimator propertyValuesHolder(View view) {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY).setDuration(1000);

    }

    /**
     * Moves view in a straight line from pointF1 to pointF2 over 1000 ms. The evaluator ignores
     * its start and end values and derives the point from the fraction alone: x moves linearly by
     * buchang and y follows the line's slope. Example on 1080 width from (340, 270) to (740, 472):
     * slope is 202 / 400 = 0.505, and at fraction 0.5 x = 540 and y = 371. The two points must
     * differ in x, since the slope divides by their x difference.
     */
    public ValueAnimator xielvDongHua(View view, PointF pointF1, PointF pointF2) {
        final double xieLv = (pointF2.y - pointF1.y) * 1.0 / (pointF2.x - pointF1.x);
        final PointF finalPointF1 = pointF1;
        final PointF finalPointF2 = pointF2;

        final float buchang = finalPointF2.x - finalPointF1.x;
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        // The single PointF only gives the animator an object value type; the evaluator below
        // never reads it.
        valueAnimator.setObjectValues(new PointF(0, 0));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue,
                                   PointF endValue) {
                PointF point = new PointF();
                point.x = finalPointF1.x + (buchang * fraction);
                point.y = (float) ((xieLv * (point.x - finalPointF1.x)) + finalPointF1.y);
                return point;
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // The computed point is applied with setX and setY, the view's absolute position
                // in its parent, not as a translation offset.
                view.setX(point.x);
                view.setY(point.y);

            }
        });
        return valueAnimator;

    }


    /**
     * Page 2 clouds drift in opposite directions for 10 s, endlessly and linearly: the left one
     * from -100 to width and the right one from 100 to -width. The set is stored unstarted for
     * onPageSelected(1).
     */
    public void yunDongHua(View left, View Right) {
        AnimatorSet animset2 = new AnimatorSet();
        ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(left, "translationX", new float[]{-100, width});
        yidong_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        yidong_fangzi.setDuration(10000);
        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(Right, "translationX", new float[]{100, 0 - width});
        yidong2_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        yidong2_fangzi.setDuration(10000);
        animset2.play(yidong_fangzi).with(yidong2_fangzi);
        animset2.setInterpolator(new LinearInterpolator());
        animatorSetspage2.add(animset2);
    }

    /**
     * @param beibei 中间的为beibei
     */
    public void guide_beibei_idDonghua(View beibei, View word1, View word2, LinearLayout llview) {
        // Page 2's main set: the figure drops 3 s from a -600 px top margin, the two texts then
        // slide in together over 2 s, and after them the phone layout rises. On 1080 width the
        // drop covers (int)(1.6875 * 550) + 600 = 1528 px, so the figure ends with its top at 928
        // px.
        Bitmap word1_bit, word2_bit;
        if (width == 1440) {
            word1_bit = suodang3_2k(getResources(), R.drawable.guide_word1);
            word2_bit = suodang3_2k(getResources(), R.drawable.guide_word2);

        } else {
            word1_bit = suodang3(getResources(), R.drawable.guide_word1);
            word2_bit = suodang3(getResources(), R.drawable.guide_word2);
        }

        myBitmaps.add(word1_bit);
        myBitmaps.add(word2_bit);
        ((ImageView) word1).setImageBitmap(word1_bit);
        ((ImageView) word2).setImageBitmap(word2_bit);
        RelativeLayout.LayoutParams guide_beibeilp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 60), DensityUtils.dip2px(this, 60));//设计图片的宽度
        // 左, 上, 右, 下
        guide_beibeilp2.setMargins(width / 2, -600, 0, 0);
        beibei.setLayoutParams(guide_beibeilp2);

        RelativeLayout.LayoutParams word1_idlp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 左, 上, 右, 下
        word1_idlp2.setMargins(-1000, height / 2 + (int) (200f * (width / 640f)) - word2_bit.getHeight(), 0, 0);
        // Left text is parked with a -1000 margin so a translationX of +1000 brings it to the left
        // edge; its top is placed one bitmap height above the right text line.
        word1.setLayoutParams(word1_idlp2);
        word2.setX(width);
        word2.setY(height / 2 + (int) (200f * (width / 640f)));

        AnimatorSet animset2 = new AnimatorSet();
        ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(beibei, "translationY",
                new float[]{0, (int) (width / 640f * 550) + 600});
        yidong_fangzi.setDuration(3000);
        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(word1, "translationX", new float[]{0, 1000});
        yidong2_fangzi.setDuration(2000);
        ObjectAnimator yidong2_fangzia = ObjectAnimator.ofFloat(word1, "translationX", new float[]{0, -1000});
        yidong2_fangzia.setDuration(100);
        ObjectAnimator yidong3_fangzi = ObjectAnimator.ofFloat(word2, "translationX", new float[]{width, width - word2_bit.getWidth()});
        yidong3_fangzi.setDuration(2000);
        ObjectAnimator yidong3_fangzia = ObjectAnimator.ofFloat(word2, "translationX", new float[]{0, width});
        yidong3_fangzia.setDuration(100);
        ObjectAnimator yidong4_fangzi = ObjectAnimator.ofFloat(llview, "translationY", new float[]{0, llview.getRotationX() - DensityUtils.dip2px(this, 150)});
        yidong4_fangzi.setDuration(1000);
        ObjectAnimator yidong4_fangzia = ObjectAnimator.ofFloat(llview, "translationY", new float[]{0, 1000});
        yidong4_fangzia.setDuration(100);
        // The slides wait for the drop and for the three 100 ms resets, which all run at the set's
        // start, and the phone move waits for the slides. Timed on the drop: slides from 3000 ms
        // to 5000 ms, phone from 5000 ms to 6000 ms. AccelerateInterpolator on the set applies to
        // every child.
        animset2.play(yidong2_fangzi).with(yidong3_fangzi).before(yidong4_fangzi).after(yidong_fangzi).after(yidong2_fangzia).after(yidong3_fangzia).after(yidong4_fangzia);
        animset2.setInterpolator(new AccelerateInterpolator());
        animatorSetspage2.add(animset2);
    }

    /**
     * The plane is placed at (50, 150) design units, glides 100 dp right over 1 s from its
     * translation at setup time, and then bobs 5 dp up and back every 3 s without end. Stored
     * unstarted for page 2.
     */
    public void guide_fly_idDonghua(View fly) {
        RelativeLayout.LayoutParams guide_flylp2 = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(this, 70), DensityUtils.dip2px(this, 70));//设计图片的宽度
        // 左, 上, 右, 下
        guide_flylp2.setMargins((int) (50 * (width / 640f)), (int) (width / 640f * 150), 0, 0);
        fly.setLayoutParams(guide_flylp2);

        AnimatorSet animset2 = new AnimatorSet();
        ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(fly, "translationX", new float[]{fly.getTranslationX(), fly.getTranslationX() + DensityUtils.dip2px(this, 100)});
        yidong_fangzi.setDuration(1000);
        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(fly, "translationY", new float[]{fly.getTranslationY(), fly.getTranslationY() - DensityUtils.dip2px(this, 5)});
        yidong2_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        yidong2_fangzi.setDuration(3000);
        yidong2_fangzi.setRepeatMode(ObjectAnimator.REVERSE);//ObjectAnimator.REVERSE or ObjectAnimator.RESTART
        animset2.play(yidong2_fangzi).after(yidong_fangzi);
        animset2.setInterpolator(new LinearInterpolator());
        animatorSetspage2.add(animset2);
    }

    /**
     * Page 1 clouds: the centre cloud slides in from -500 over 2 s, and only then do the side
     * clouds start their 20 s endless crossings (left from -500 to width + 1000, right from width
     * + 1000 to -1000). Started at once and kept with the other page 1 sets.
     */
    public void zuoyouDonghua2(View left, View Right, View Center) {
        AnimatorSet animset2 = new AnimatorSet();
        ObjectAnimator yidong_fangzi1 = ObjectAnimator.ofFloat(Center, "translationX", new float[]{-500, left.getRotationX()});
        yidong_fangzi1.setDuration(2000);
        ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(left, "translationX", new float[]{-500, width + 1000});
        yidong_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        yidong_fangzi.setDuration(20000);
        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(Right, "translationX", new float[]{width + 1000, -1000});
        yidong2_fangzi.setRepeatCount(ObjectAnimator.INFINITE);
        yidong2_fangzi.setDuration(20000);
        animset2.play(yidong2_fangzi).after(yidong_fangzi1).with(yidong_fangzi);
        animset2.setInterpolator(new AccelerateInterpolator());
        animset2.start();
        animatorSetspage1.add(animset2);
    }

    /**
     * Page 1 texts arrive from opposite sides over 5 s: the left from -1000 to 0 and the right
     * from 1000 px beyond its resting x of width - rightWordWidth. Example: width 1080 and a 400
     * px bitmap give 1680 to 680.
     */
    public void zuoyouDonghua(View left, View Right, int rightWordWidth) {
        AnimatorSet animset2 = new AnimatorSet();
        ObjectAnimator yidong_fangzi = ObjectAnimator.ofFloat(left, "translationX", new float[]{-1000, 0});
        ObjectAnimator yidong2_fangzi = ObjectAnimator.ofFloat(Right, "translationX", new float[]{width - rightWordWidth + 1000, width - rightWordWidth});
        animset2.play(yidong2_fangzi).with(yidong_fangzi);
        animset2.setDuration(5000);
        animset2.setInterpolator(new AccelerateInterpolator());
        animset2.start();
        animatorSetspage1.add(animset2);
    }

    /**
     * Decodes the resource and hands it to ImageUtil.Narrowpicture at full screen width, with the
     * height that keeps the aspect ratio: a 720x1280 image on a 1080 screen asks for 1080x1920.
     * Only the page 1 top and bottom images add their height to suofangcha.
     */
    public Bitmap suodang(Resources res, int resId) {
        Bitmap temp = BitmapFactory.decodeResource(res, resId);
        int reqWidth = width;
        int reqHeight = (int) ((float) width / temp.getWidth() * temp.getHeight());
        if (R.drawable.guide_page1top == resId||R.drawable.guide_page1buttom == resId) {
            suofangcha+=reqHeight;
        }
        Log.i("supeng","reqWidth="+reqWidth+"reqHeight="+reqHeight+"suofang="+suofangcha);
        return ImageUtil.Narrowpicture(temp, reqWidth, reqHeight);

    }

    /**
     * Like suodang3 but a further 1.5 times smaller: a 300x90 image on 1080 width asks for
     * (int)(1.6875 * 300 / 1.5) = 337 by (int)(1.6875 * 90 / 1.5) = 101.
     */
    public Bitmap suodang4(Resources res, int resId) {
        Bitmap temp = BitmapFactory.decodeResource(res, resId);
        int reqWidth = (int) ((float) width / 640 * temp.getWidth() / 1.5);
        int reqHeight = (int) ((float) width / 640 * temp.getHeight() / 1.5);
        Log.i("supeng", "reqWidth=" + reqWidth + "reqHeight=" + reqHeight + "temp=" + temp.getHeight());
        return ImageUtil.Narrowpicture(temp, reqWidth, reqHeight);
    }

    /**
     * Fixed-factor variant of suodang4 for 1440-wide screens: each side is multiplied by 1.6875 /
     * 1.5 = 1.125, so a 300x90 image asks for 337x101.
     */
    public Bitmap suodang4_2k(Resources res, int resId) {
        Bitmap temp = BitmapFactory.decodeResource(res, resId);
        int reqWidth = (int) (temp.getWidth() * 1.6875f / 1.5);
        int reqHeight = (int) (temp.getHeight() * 1.6875f / 1.5);
        Log.i("supeng", "reqWidth=" + reqWidth + "reqHeight=" + reqHeight + "temp=" + temp.getHeight());
        return ImageUtil.Narrowpicture(temp, reqWidth, reqHeight);
    }

    /**
     * Scales both sides by width / 640, which keeps the aspect ratio: a 200x100 image on 1080
     * width asks for 337x168.
     */
    public Bitmap suodang3(Resources res, int resId) {
        Bitmap temp = BitmapFactory.decodeResource(res, resId);
        int reqWidth = (int) ((float) width / 640 * temp.getWidth());
        int reqHeight = (int) ((float) width / 640 * temp.getHeight());
        Log.i("supeng", "reqWidth=" + reqWidth + "reqHeight=" + reqHeight + "temp=" + temp.getHeight());
        return ImageUtil.Narrowpicture(temp, reqWidth, reqHeight);
    }

    /**
     * Scales by a fixed 1.6875 whatever the width; initView, donghuaji and guide_beibei_idDonghua
     * pick it only when width is 1440.
     */
    public Bitmap suodang3_2k(Resources res, int resId) {
        Bitmap temp = BitmapFactory.decodeResource(res, resId);
        int reqWidth = (int) (temp.getWidth() * 1.6875f);
        int reqHeight = (int) (temp.getHeight() * 1.6875f);
        Log.i("supeng", "reqWidth=" + reqWidth + "reqHeight=" + reqHeight + "temp=" + temp.getHeight());
        return ImageUtil.Narrowpicture(temp, reqWidth, reqHeight);
    }

    /**
     * Full-width scale like suodang, plus 50 source pixels of extra height at the same ratio: a
     * 720x400 image on 1080 width asks for 1080 by 600 + 75 = 675.
     */
    public Bitmap suodang2(Resources res, int resId) {
        Bitmap temp = BitmapFactory.decodeResource(res, resId);
        int reqWidth = width;
        int reqHeight = (int) ((float) width / temp.getWidth() * temp.getHeight() + (float) width / temp.getWidth() * 50);
        Log.i("supeng", "reqWidth=" + reqWidth + "reqHeight=" + reqHeight);
        return ImageUtil.Narrowpicture(temp, reqWidth, reqHeight);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Besides cancelling, it clears several ImageViews before the bitmaps are recycled, then
     * recycles every bitmap in myBitmaps that is not already recycled and empties the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The endless animators of all pages are cancelled, so none runs on after the guide is left.
        for (AnimatorSet temp : animatorSetspage1) {
            temp.cancel();
        }
        for (AnimatorSet temp : animatorSetspage2) {
            temp.cancel();
        }
        for (AnimatorSet temp : animatorSetspage3) {
            temp.cancel();
        }
        for (ObjectAnimator temp : objectAnimatorpage1) {
            temp.cancel();
        }
        guide_shan_id.setImageBitmap(null);
        guide_shan_id2.setImageBitmap(null);
        guide_page1buttom_id.setImageBitmap(null);
        guide_page1buttom_id2.setImageBitmap(null);
        carView.setImageBitmap(null);

        // The isRecycled check means a bitmap already recycled is skipped.
        if (myBitmaps != null) {
            for (Bitmap temp : myBitmaps) {
                if (temp != null && !temp.isRecycled()) {
                    Log.i("supeng", "clear");
                    temp.recycle();
                }
            }
            myBitmaps.clear();
        }


    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Starts the selected page's animations and calls end() on the other pages' ones, which stops
     * them and moves them to their end values. Page 1 is built by both its AnimatorSet list and
     * its ObjectAnimator list, so both are started or ended together. Positions other than 0, 1
     * and 2 only update the dots.
     */
    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
        if (position == 0) {
            for (AnimatorSet temp : animatorSetspage1) {
                temp.start();
            }
            for (ObjectAnimator temp : objectAnimatorpage1) {
                temp.start();
            }
            for (AnimatorSet temp : animatorSetspage2) {
                temp.end();
            }
            for (AnimatorSet temp : animatorSetspage3) {
                temp.end();
            }
        } else if (position == 1) {
            for (AnimatorSet temp : animatorSetspage2) {
                temp.start();
            }
            for (AnimatorSet temp : animatorSetspage1) {
                temp.end();
            }

            for (ObjectAnimator temp : objectAnimatorpage1) {
                temp.end();
            }
            for (AnimatorSet temp : animatorSetspage3) {
                temp.end();
            }
        } else if (position == 2) {
            for (AnimatorSet temp : animatorSetspage3) {
                temp.start();
            }
            for (AnimatorSet temp : animatorSetspage2) {
                temp.end();
            }
            for (AnimatorSet temp : animatorSetspage1) {
                temp.end();
            }
            for (ObjectAnimator temp : objectAnimatorpage1) {
                temp.end();
            }
        }
    }

    /**
     * Ignores positions outside 0..pics.length - 1 and repeats of the current page; otherwise the
     * new dot is disabled before the old one is enabled. Example: moving from 0 to 2 disables dot
     * 2, enables dot 0 and sets currentIndex to 2.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }

        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    /**
     * When no about extra was passed, MainActivity is started before the guide closes; with a
     * non-empty extra the guide only finishes, returning to whatever opened it.
     */
    private void startbutton() {
        if (about == null || "".equals(about)) {

            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
        finish();
    }


    /**
     * Builds a new bitmap scaled by separate x and y factors with filtering on: a 100x50 bitmap
     * asked for 200x200 gets factors 2 and 4.
     */
    protected Bitmap scaleImg(Bitmap bitmap, int newWidth, int newHeight) {
        int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();
        float scaleW = (float) newWidth / bitW;
        float scaleH = (float) newHeight / bitH;
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(bitmap, 0, 0, bitW, bitH, matrix, true);
    }


}
