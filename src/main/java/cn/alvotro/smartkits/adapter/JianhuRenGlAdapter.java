/*
 * Builds the rows of a list of JianhuRen, where title entries get a category label layout and all
 * other entries get avatar, nickname, name and a fixed-width right panel. A click on that right
 * panel is forwarded with the row position to the listener set through
 * setOnRightItemClickListener. Only the row at position 1 whose id equals uid gets a visible edit
 * button, which opens a ConfirmDialog and hands the chosen text to the OKInterface. That callback
 * is called without a null check, so setOnOkListiner must be called before a user can confirm the
 * dialog.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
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
import cn.alvotro.smartkits.model.JianhuRen;
import cn.alvotro.smartkits.util.ConfirmDialog;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.ArrayList;
import java.util.List;

//侧滑删除
public class JianhuRenGlAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this default list with the caller's list reference, so getCount and
	 * getView always read whatever that list currently holds.
	 */
	private List<JianhuRen> jianhuRenList=new ArrayList<JianhuRen>();
	public Context context;
	private RequestQueue mQueue;
	/**
	 * Compared with each row's id, but only at position 1, to decide whether the edit button
	 * appears.
	 */
	private String uid="";
	private OKInterface oKInterface;
	
	/**
	 * Width in pixels of the right panel; it goes straight into LinearLayout.LayoutParams, which
	 * takes pixels.
	 */
	private int mRightWidth = 300;
	
	public JianhuRenGlAdapter(Context context,List<JianhuRen> jianhuRenList,RequestQueue mQueue,String uid){
		this.context=context;
		this.jianhuRenList=jianhuRenList;
		this.mQueue=mQueue;
		this.uid=uid;
	}

	public void setOnOkListiner(OKInterface oKInterface){
		this.oKInterface=oKInterface;
	}
	
	public interface OKInterface{
		public void valuereturn(String value);
	}
	
	@Override
	public int getCount() {
		return jianhuRenList.size();
	}

	@Override
	public Object getItem(int position) {
		return jianhuRenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}
	
   @Override
	public View getView(final int position,View convertView, ViewGroup parent) {
	   final JianhuRen jianhuRen=jianhuRenList.get(position);
	   // convertView is ignored and a new layout is inflated on every call, so a title layout is
	   // never handed to a normal row or the reverse.
	   View view = null;
	   if(jianhuRen.isIstitle()){
	   		view = LayoutInflater.from(context).inflate(R.layout.m_weilan_titleitem,null);
	   }else{
		   view = LayoutInflater.from(context).inflate(R.layout.jianhuren_item,null);
	   }
	   
	   if(jianhuRen.isIstitle()){
			TextView weilanfenlei=(TextView)view.findViewById(R.id.weilanfenlei);
			weilanfenlei.setTextColor(0xff656565);
			weilanfenlei.setText(jianhuRen.getTitlevalue());
	   }else{
		   
		   // Both conditions must hold: a list shaped like [title, own entry, ...] with the own
		   // entry's id equal to uid shows the button, but the same entry at position 2 does not.
		   if(position==1&&uid.equals(jianhuRen.getId())){
			   Button jianhuren_xiugai=(Button)view.findViewById(R.id.jianhuren_xiugai);
			   jianhuren_xiugai.setTag(jianhuRen.getAppellation());
			   jianhuren_xiugai.setVisibility(View.VISIBLE);
			   jianhuren_xiugai.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The button's tag carries the current appellation, and it is passed to
						// the dialog as its last argument.
						final ConfirmDialog confirmDialog = new ConfirmDialog(context, "称呼", "确定", "取消",v.getTag().toString());
						confirmDialog.setCancelable(false);
						confirmDialog.show();
						confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface(){
							@Override
							public void doConfirm() {
								 String qita =confirmDialog.text7_com.getText().toString().trim();
									// Typed text wins over selecttext; if both are empty a toast
									// is shown and the dialog stays open, because dismiss is only
									// called on the other branch.
									if(qita.equals("")&&confirmDialog.selecttext.equals("")){
										Toast.makeText(context, "请输入称呼", Toast.LENGTH_LONG).show();
									}else{
										if(qita.equals("")){
											qita=confirmDialog.selecttext;
										}
										oKInterface.valuereturn(qita);
										confirmDialog.dismiss();
									}
							}
							@Override
							public void doCancel() {
								confirmDialog.dismiss();
							}
						});
					}
				});
		   }
		   RelativeLayout item_right=(RelativeLayout)view.findViewById(R.id.item_right);
		   LinearLayout item_left=(LinearLayout)view.findViewById(R.id.item_left);
		   
		   LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			item_left.setLayoutParams(lp1);

			// The left part fills the row while the right part keeps mRightWidth pixels.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( mRightWidth, LayoutParams.MATCH_PARENT);
			item_right.setLayoutParams(lp2);
		   
			item_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null) {
								// position is the final parameter captured when the row was built,
								// so the listener receives the index this view was created for.
								mListener.onRightItemClick(v, position);
							}
						}
					});
	   

		ImageView jianhurenimg=(ImageView)view.findViewById(R.id.jianhurenimg);
		TextView jianhuren_name=(TextView)view.findViewById(R.id.jianhuren_name);
		TextView jianhuren_phone=(TextView)view.findViewById(R.id.jianhuren_phone);
		
		String nicknameStr=jianhuRen.getNickname();
		// Nicknames longer than six characters are cut to their first six, so an eight-character
		// nickname loses its last two characters.
		if(nicknameStr.length()>6){
			nicknameStr=nicknameStr.substring(0,6);
		}
		
		// An isfirst value of "1" adds the admin label before the appellation; any other value
		// shows only the appellation in brackets.
		if(jianhuRen.getIsfirst().equals("1")){
			jianhuren_name.setText(nicknameStr+"(管理员:"+jianhuRen.getAppellation()+")");
		}else{
			jianhuren_name.setText(nicknameStr+"("+jianhuRen.getAppellation()+")");
		}
		jianhuren_phone.setText(jianhuRen.getName());
		
		// With an empty face the freshly inflated ImageView keeps its layout default; otherwise
		// the URL is imgdomain followed by face. A new ImageLoader is built per row, but each one
		// shares the LruImageCache.instance() cache.
		if(!jianhuRen.getFace().equals("")){
			ImageListener listener = ImageLoader.getImageListener(jianhurenimg, R.drawable.empty_photo, R.drawable.empty_photo); 
			ImageLoader imageLoader =new ImageLoader(mQueue, LruImageCache.instance());
		    //优化图片下载
		    imageLoader.get(context.getResources().getString(R.string.imgdomain)+jianhuRen.getFace(), listener);  
		}
		
	   }
		return view;
	}
   
	/**
	 * Stays null until setOnRightItemClickListener is called; right-panel clicks are ignored until
	 * then.
	 */
	private onRightItemClickListener mListener = null;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
}
