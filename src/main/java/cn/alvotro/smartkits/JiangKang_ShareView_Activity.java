/*
 * Builds a shareable step-count card from the Jibu record, name and avatar path passed in the
 * Intent, then sends a picture of it through the WeChat SDK. onCreate fills the star, comment,
 * distance, calorie and date views and registers the WeChat API. onClick draws the whole inflated
 * layout into a bitmap once and caches it in bitmap_temp. Each share then JPEG-compresses a fresh
 * copy and hands that copy to shareWxImage. The share controls are hidden while the picture is
 * drawn and shown again afterwards.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.model.Jibu;
import cn.alvotro.smartkits.pay.Util;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.ImageUtil;
import cn.alvotro.smartkits.util.LruImageCache;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class JiangKang_ShareView_Activity extends BaseActivity implements View.OnClickListener{

	private LinearLayout closeView,shareView;
	private LruImageCache lruImageCache=LruImageCache.instance();
	private ImageView weixinImg,friendImg,faceImage;//微信图片
	private ImageView xing1,xing2,xing3,xing4;
	private TextView pinglun_text,pingjia_text,bushu_text,name_text,data_text;
	private String facepath;
	
	private int tousize=80;
	private String name="";
	private static final int THUMB_SIZE = 70;
	private IWXAPI mWxApi;	//微信分享第三方接口
	
	private View view=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    LayoutInflater inflate = LayoutInflater.from(this);
		view= inflate.inflate(R.layout.jiankang_shareview, null);
		setContentView(view);
		
		xing1=(ImageView)findViewById(R.id.xing1);
		xing2=(ImageView)findViewById(R.id.xing2);
		xing3=(ImageView)findViewById(R.id.xing3);
		xing4=(ImageView)findViewById(R.id.xing4);
		pinglun_text=(TextView)findViewById(R.id.pinglun_text);
		pingjia_text=(TextView)findViewById(R.id.pingjia_text);
		bushu_text=(TextView)findViewById(R.id.bushu_text);
		name_text=(TextView)findViewById(R.id.name_text);
		data_text=(TextView)findViewById(R.id.data_text);
		
		closeView=(LinearLayout)findViewById(R.id.closeView);
		closeView.setOnClickListener(this);
		
		Intent intent=getIntent();
		facepath=intent.getStringExtra("facepath");
		
		faceImage=(ImageView)findViewById(R.id.faceImage);
		shareView=(LinearLayout)findViewById(R.id.shareView);
		
		//步操对象
		Jibu newjibu = (Jibu) intent.getSerializableExtra("jibu");
		//姓名
		name=intent.getStringExtra("name");
		
		bushu_text.setText(new StringBuilder(String.valueOf(newjibu.getNumber())).toString());
		name_text.setText(name);
		
		//点评
		String pinglun=newjibu.getDesc();
		if ("".equals(pinglun)) {
			pinglun_text.setText("生命在于运动，还要多走走哦");
		}else{
			pinglun_text.setText(pinglun);
		}
		
		//评价
		String star=newjibu.getStar()+"";
		// getStar() is turned into text and parsed back, so it must give a whole number; showStar
		// then reveals up to four star icons.
		showStar(Integer.parseInt(star));
		
		//路程里程
		String total =newjibu.getTotal();
		// Distance is metres held as text: empty prints "0 米", under 1000 prints as is (800 gives
		// "800 米"), and 1000 or more is divided by 1000 and formatted with two decimals, so 1500
		// gives "1.50 千米".
		if ("".equals(total)) {
			total=String.valueOf(total)+"0 米";
		}else{
			int totalInt=Integer.parseInt(total);
			if (totalInt<1000) {
				total=String.valueOf(total)+" 米";
			}else{
				DecimalFormat df = new DecimalFormat(".00");//格式化小数
				float toatalfloat=totalInt/1000f;
				String num=df.format(toatalfloat);//返回的是String类型
				total=String.valueOf(num)+" 千米";
			}
		}
		
		String calories=newjibu.getCal();
		if ("".equals(calories)) {
			calories="0";
		}
		
		pingjia_text.setText("行走 "+total+" 消耗热量 "+calories+" 千卡");
		
		String xZuoBiao=newjibu.getxZuoBiao();
		// The x-axis label is split at dots into month and day, so "3.15" shows as 3月15日; it needs
		// at least one dot because index 1 is read.
		String[] zuoBiaoarr=xZuoBiao.split("\\.");
		data_text.setText(new StringBuilder(String.valueOf(zuoBiaoarr[0])).append("月"+zuoBiaoarr[1])+"日");
		
		//获取头像
		Bitmap temp=lruImageCache.getBitmap(facepath);
		int size = DensityUtils.dip2px(this, tousize);
		temp = ImageUtil.Narrowpicture2(temp, size, size);
		temp = Main_SafeActivity.toRoundBitmap(temp);
		
		faceImage.setImageBitmap(temp);
		shareView.setVisibility(View.VISIBLE);
		
		//微信分享
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		mWxApi.registerApp("YOUR_WX_APP_ID");
		
		weixinImg=(ImageView)findViewById(R.id.weixinImg);
		weixinImg.setOnClickListener(this);
		friendImg=(ImageView)findViewById(R.id.friendImg);
		friendImg.setOnClickListener(this);
		
	}
	
	//评价星
	private void  showStar(int starNumber){
		//评价
		if (starNumber>=1) {
			xing1.setVisibility(View.VISIBLE);
		}
		if (starNumber>=2) {
			xing2.setVisibility(View.VISIBLE);
		}
		if (starNumber>=3) {
			xing3.setVisibility(View.VISIBLE);
		}
		if (starNumber>=4) {
			xing4.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Snapshot of the whole layout, made on the first share click and reused by later ones; only
	 * compressed copies of it reach shareWxImage, which recycles the bitmap it gets.
	 */
	private Bitmap bitmap_temp=null;
	
	// 将布局转换成bitmap
	public Bitmap convertViewToBitmap(View view){
	    // Draws the view at its current laid-out size into a new ARGB_8888 bitmap; the view needs
	    // a non-zero width and height or createBitmap throws.
	    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	// 截取一个布局的快照
	private Bitmap saveViewBitmap(View view){
		view.setDrawingCacheEnabled(true);  
		view.buildDrawingCache(true);
		Bitmap bitmap = view.getDrawingCache(true);
		Bitmap bmp=duplicateBitmap(bitmap);
		if(bitmap!=null && !bitmap.isRecycled()){
		    bitmap.recycle(); //释放VIEW的缓存
		}
		view.setDrawingCacheEnabled(false);
		return bmp;
	}
	
	/**
     * 复制一个与原图一样的图像
     * @param bmpSrc
     * @return
     */
    public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
       // Null gives null; otherwise the source is drawn pixel for pixel into a new mutable
       // ARGB_8888 bitmap of the same size, whatever the source's own config.
       if (null == bmpSrc) {
           return null;
       }
        int bmpSrcWidth = bmpSrc.getWidth();
        int bmpSrcHeight = bmpSrc.getHeight();
        // 创建一个相同尺寸的可防修改的位图
        Bitmap bmpClone = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
                Bitmap.Config.ARGB_8888);
        if (null != bmpClone) {
            Canvas canvas = new Canvas(bmpClone);
            Rect rct = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
            canvas.drawBitmap(bmpSrc, rct, rct, null);
        }
		return bmpClone;
    }
	/**
	 * 对bitmap进行质量压缩,直到不大于100k
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Size is compared in whole kilobytes, so the loop runs while the JPEG is 101 KB or more;
		// a 150000-byte encoding gives 146 and goes round again. Each pass re-encodes the original
		// at options percent and then lowers options by 10.
		while ( baos.toByteArray().length / 1024>100) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;//每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
	}
	
	private void shareWxImage(boolean isToFriend,Bitmap bmp){
		WXImageObject imgObj = new WXImageObject(bmp);
		float w=bmp.getWidth();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is 70 px wide with height kept in proportion, so a 720x1280 picture gives
		// 70x124; it is made before bmp is recycled on the next line.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, (int)(THUMB_SIZE*(bmp.getHeight()/w)), true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// true posts to the WeChat timeline scene and false to a chat session; friendImg passes
		// true, weixinImg passes false.
		req.scene = isToFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mWxApi.sendReq(req);
	}
	
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.weixinImg:
				// A GONE child is skipped when the parent draws, so hiding shareView first keeps
				// the share buttons out of the picture.
				shareView.setVisibility(View.GONE);
			
				if (bitmap_temp == null) {
					bitmap_temp=convertViewToBitmap(view);
				}
				Bitmap tempBitmap2=compressImage(bitmap_temp);
				shareView.setVisibility(View.VISIBLE);
				
				shareWxImage(false,tempBitmap2);
			
			  break;
			case R.id.friendImg:
				
				// Here both the share bar and closeView are hidden while the snapshot is drawn,
				// and both are restored after the request is sent.
				shareView.setVisibility(View.GONE);
				closeView.setVisibility(View.GONE);
				
				if (bitmap_temp == null) {
					bitmap_temp=convertViewToBitmap(view);
				}
				
				Bitmap tempBitmap=compressImage(bitmap_temp);
				shareWxImage(true,tempBitmap);
				
				shareView.setVisibility(View.VISIBLE);
				closeView.setVisibility(View.VISIBLE);
				
			 break; 
			case R.id.closeView:
				this.finish();
			 break;
		}
	}

}
