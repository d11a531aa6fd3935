/*
 * Shows a selectable list of JianhuRen, each row with avatar, nickname, name and a check mark that
 * is visible only when the entry is checked. Row views are reused through convertView. For that
 * reason every field, the check mark's visibility and the avatar are set on each call, so nothing
 * is left over from the row that used the view before.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.JianhuRen;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.ArrayList;
import java.util.List;

public class JianhuRenGlAdapterTemp extends BaseAdapter {
	
	private List<JianhuRen> jianhuRenList=new ArrayList<JianhuRen>();
	public Context context;
	private RequestQueue mQueue;
	
	public JianhuRenGlAdapterTemp(Context context,List<JianhuRen> jianhuRenList,RequestQueue mQueue){
		this.context=context;
		this.jianhuRenList=jianhuRenList;
		this.mQueue=mQueue;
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
		// The position is returned as the id, so ids are not stable if the list changes.
		return position;
	}

   @Override
	public View getView(int position,View convertView, ViewGroup parent) {
	   // Reuses the recycled row when the list supplies one; only a null convertView triggers
	   // inflation.
	   View view = convertView;
		
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.tempjianhuren_item,null);

		}
		JianhuRen jianhuRen=jianhuRenList.get(position);
		ImageView jianhurenimg=(ImageView)view.findViewById(R.id.jianhurenimg);
		TextView jianhuren_name=(TextView)view.findViewById(R.id.jianhuren_name);
		TextView jianhuren_phone=(TextView)view.findViewById(R.id.jianhuren_phone);
		ImageView jianhurengou=(ImageView)view.findViewById(R.id.jianhurengou);
		
		// Both branches set visibility, because a recycled view may still hold the previous row's
		// setting.
		if(jianhuRen.isIschecked()){
			jianhurengou.setVisibility(View.VISIBLE);
		}else{
			jianhurengou.setVisibility(View.GONE);
		}
		
		// An isfirst value of "1" appends the first-guardian label to the nickname; any other
		// value shows the nickname alone.
		if(jianhuRen.getIsfirst().equals("1")){
			jianhuren_name.setText(jianhuRen.getNickname()+"(第一监护人)");
		}else{
			jianhuren_name.setText(jianhuRen.getNickname());
		}
		jianhuren_phone.setText(jianhuRen.getName());
		
		// The URL is the imgdomain string followed by face, and it is requested only when face is
		// non-empty; otherwise the row shows the default photo.
		if(!jianhuRen.getFace().equals("")){
			ImageListener listener = ImageLoader.getImageListener(jianhurenimg, R.drawable.empty_photo, R.drawable.empty_photo); 
			ImageLoader imageLoader =new ImageLoader(mQueue, LruImageCache.instance());
		    //优化图片下载
		    imageLoader.get(context.getResources().getString(R.string.imgdomain)+jianhuRen.getFace(), listener);  
		}else{
			// This reset matters for recycled views, which could otherwise keep showing the avatar
			// of a different entry.
			jianhurenimg.setImageResource(R.drawable.empty_photo);
		}
		
		return view;
	}
}
