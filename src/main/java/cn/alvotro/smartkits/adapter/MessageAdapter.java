/*
 * Builds message rows with title, date, detail, image and an action button whose label and click
 * handler depend on the message type and status. Type "4" messages with a status other than "1"
 * get an approve button that posts master_id and message_id to the domain plus device_joinConfirm
 * URL via shenqingByVolley. Type "3" messages with a status other than "1" open SheBei4_tuiSong
 * with the message's eid. Status "1" shows a disabled, grey-backed done label. A successful
 * approval writes status "1" back into the shared list, so rows rebuilt later show the done state,
 * and right-panel clicks go to the registered onRightItemClickListener with the row position.
 */
package cn.alvotro.smartkits.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.SheBei4_tuiSong;
import cn.alvotro.smartkits.model.Message;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//侧滑删除
public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Overwritten with the row currently being built on every getView call; the click handlers
	 * read their message from the list through the button tag instead, since this field no longer
	 * matches their row by the time they run.
	 */
	private Message message;
	private List<Message> messages;
	private Context context;
	private Activity activity;
	private RequestQueue queue;
	private String post_url;
	
	public MessageAdapter(List<Message> messages,Context context,Activity activity,RequestQueue queue){
		// A null list becomes an empty list, so getCount returns 0 rather than failing.
		if(messages==null){
			this.messages=new ArrayList<Message>();
		}else{
			this.messages=messages;
		}
		this.context=context;
		this.activity=activity;
		this.queue=queue;
		// The confirm URL is built once, from the domain resource followed by the
		// device_joinConfirm resource.
		this.post_url=context.getResources().getString(R.string.domain)+context.getResources().getString(R.string.device_joinConfirm);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

   @Override
	public View getView(final int position,View convertView, ViewGroup parent) {

	    // A fresh layout on each call means no visibility, listener or disabled state carries over
	    // between rows; messages of types other than "3" or "4" keep the layout defaults for the
	    // button and date.
	    final View view = LayoutInflater.from(context).inflate(R.layout.m_message_item,null); 

	    TextView datetime_title=(TextView)view.findViewById(R.id.datetime);
		TextView detail_title=(TextView)view.findViewById(R.id.detail);
		TextView showbutton=(TextView)view.findViewById(R.id.showbutton);
		TextView title=(TextView)view.findViewById(R.id.title);
		Button mess_tongguo=(Button)view.findViewById(R.id.mess_tongguo);
		
		message=messages.get(position);	
		title.setText(message.getTitle());
		
		// The tag is the row index used by the approve handler; the type "3" branch overwrites it
		// with the eid.
		mess_tongguo.setTag(position);
		//处理加入请求
		if(message.getType().equals("4")&&!message.getStatus().equals("1")){
			mess_tongguo.setVisibility(View.VISIBLE);
			datetime_title.setVisibility(View.GONE);
			showbutton.setVisibility(View.VISIBLE);
			mess_tongguo.setText("通过");
			mess_tongguo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are blocked before the request is sent so a second tap cannot send it
					// twice; the failure paths in shenqingByVolley make the button clickable
					// again.
					v.setClickable(false);
					// Parses the index tag back to an int to look up the message for this button.
					Message messagetemp=messages.get(Integer.parseInt(v.getTag().toString()));
					shenqingByVolley(messagetemp.getId(),messagetemp.getMaster_id(),v);	
				}
			});
		}		
		if(message.getType().equals("4")&&message.getStatus().equals("1")){
			mess_tongguo.setVisibility(View.VISIBLE);
			datetime_title.setVisibility(View.GONE);
			showbutton.setVisibility(View.VISIBLE);
			mess_tongguo.setText("已通过");
			mess_tongguo.setClickable(false);
			mess_tongguo.setEnabled(false);
			mess_tongguo.setBackgroundColor(context.getResources().getColor(R.color.app_gray_bg));
		}		
		//处理充值
		if(message.getType().equals("3")&&!message.getStatus().equals("1")){
			mess_tongguo.setVisibility(View.VISIBLE);
			datetime_title.setVisibility(View.GONE);
			showbutton.setVisibility(View.VISIBLE);
			mess_tongguo.setText("充值");
			mess_tongguo.setTag(message.getEid());
			mess_tongguo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent message_safe_intent = new Intent(context, SheBei4_tuiSong.class);
					message_safe_intent.putExtra("NOTICE", true);
					message_safe_intent.putExtra("id", v.getTag().toString());

					// FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on top,
					// delivering the intent to its onNewIntent; the action is set to the current
					// time in milliseconds.
					message_safe_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					message_safe_intent.setAction(Long.toString(System.currentTimeMillis()));
					context.startActivity(message_safe_intent);
				}
			});
		}		
		// Also disables the button, so a done message cannot trigger the recharge action.
		if(message.getType().equals("3")&&message.getStatus().equals("1")){
			mess_tongguo.setVisibility(View.VISIBLE);
			datetime_title.setVisibility(View.GONE);
			showbutton.setVisibility(View.VISIBLE);
			mess_tongguo.setText("已充值");
			mess_tongguo.setClickable(false);
			mess_tongguo.setEnabled(false);
			mess_tongguo.setBackgroundColor(context.getResources().getColor(R.color.app_gray_bg));
		}		

		datetime_title.setText(message.getDatatime());
		detail_title.setText(message.getDetail());
		RelativeLayout item_right=(RelativeLayout)view.findViewById(R.id.item_right);
		LinearLayout item_left=(LinearLayout)view.findViewById(R.id.item_left);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);

		// mRightWidth is declared further down; it is 300 pixels, passed directly to LayoutParams.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( mRightWidth, LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);
		
		item_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		
		
		ImageView message_img=(ImageView)view.findViewById(R.id.messageImg);
		ImageListener listener = ImageLoader.getImageListener(message_img, R.drawable.empty_photo, R.drawable.empty_photo); 
		ImageLoader imageLoader =new ImageLoader(queue, LruImageCache.instance());
	    //优化图片下载
	    imageLoader.get(message.getImgUrl(), listener);  
	    
		return view;
	}
   

	private onRightItemClickListener mListener = null;
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	private int mRightWidth = 300;
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}


	//网络获得接口数据
	public void shenqingByVolley(final String message_id,final String master_id,final View mess_tongguo){
				// The request is described through the callbacks: getmap supplies the form
				// parameters, refreshView parses the response, and showToast only re-enables the
				// button.
				new VolleyUtil(new VolleyUtil.VolleyCallBack() {
					@Override
					public void showToast() {
						mess_tongguo.setClickable(true);
					}

					@Override
					public void refreshView(String response) {
						try {
							JSONObject responseJson=new JSONObject(response);
							// An errcode of 0 counts as success; any other value re-enables the
							// button and shows the server's msg text. A response that is not valid
							// JSON, or that lacks these keys, lands in the catch block, which also
							// re-enables the button.
							int errcode=responseJson.getInt("errcode");
							if(errcode==0){
								// 记下已通过, 列表刷新后按钮仍显示已通过
								for(Message m:messages){
									// Matches by id, so every list entry carrying that message id
									// is marked.
									if(m.getId().equals(message_id)) m.setStatus("1");
								}
								((Button) mess_tongguo).setText("已通过");
								((Button) mess_tongguo).setBackgroundColor(context.getResources().getColor(R.color.app_gray_bg));
								// Disabling as well as blocking clicks keeps the button inert and
								// lets it draw its disabled state.
								mess_tongguo.setEnabled(false);
								mess_tongguo.setClickable(false);
							}else{
								mess_tongguo.setClickable(true);
								String msg=responseJson.getString("msg");
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							mess_tongguo.setClickable(true);
							e.printStackTrace();
							Toast.makeText(context, "SheBei_tab1服务器返回不正确Json", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public Map<String, String> getmap() {

						Map<String, String> map = new HashMap<String, String>();
						map.put("master_id",master_id);
						map.put("message_id",message_id);
						// Logs the outgoing parameters under the applog tag.
						Log.i("applog", map.toString());
						return map;
					}
				}, activity.getApplicationContext(), queue,post_url);
	}
   
}
