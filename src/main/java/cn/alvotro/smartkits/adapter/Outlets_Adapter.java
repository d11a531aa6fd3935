/*
 * Lists WangDian outlets with distance, address and name, plus call and navigation actions on each
 * row. Row views are reused through convertView. Both action views carry the row position as their
 * tag, and their listeners look up the WangDian from the list at click time. Navigation sends the
 * location held in dingwei as the start point and the outlet's LatLng as the end point to
 * Navi_Activity.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.Navi_Activity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.WangDian;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Outlets_Adapter extends BaseAdapter {
	
	private List<WangDian> wangDianList;
	private Context context;
	private LatLng dingwei;
	
	
	public Outlets_Adapter(List<WangDian> wangDianList,Context context,LatLng dingwei){
		// A null list becomes an empty list, so the adapter shows no rows instead of failing.
		if(wangDianList==null){
			this.wangDianList=new ArrayList<WangDian>();
		}else{
			this.wangDianList=wangDianList;
		}
		this.dingwei=dingwei;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return wangDianList.size();
	}

	@Override
	public Object getItem(int position) {
		return wangDianList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.outlets_item,null);
		}
		WangDian wangDian=wangDianList.get(position);
		TextView gongli_text=(TextView)view.findViewById(R.id.gongli);
		// Distances above 1000 are shown in kilometres with two decimals; exactly 1000 falls to
		// the metre branch and shows as 1000 followed by 米.
		if(wangDian.getJili()>1000){
			DecimalFormat df=new DecimalFormat("######0.00");
			double gonglifloat=wangDian.getJili()/1000;
			String juli=df.format(gonglifloat)+"公里";
			gongli_text.setText(juli);
		}else{
			// The metre branch shows no decimal places.
			DecimalFormat df=new DecimalFormat("######0");
			String juli=df.format(wangDian.getJili())+"米";
			gongli_text.setText(juli);		
		}
		TextView address_text=(TextView)view.findViewById(R.id.address);
		address_text.setText(wangDian.getAddress());
		TextView title_text=(TextView)view.findViewById(R.id.title);
		title_text.setText(wangDian.getName());
		LinearLayout callphone=(LinearLayout)view.findViewById(R.id.callphone);
		callphone.setTag(position);
		LinearLayout daohang=(LinearLayout)view.findViewById(R.id.daohang);
		daohang.setTag(position);
		
		// Listeners are set again on every bind because the view may be recycled, and the tag
		// decides which outlet a click refers to.
		callphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WangDian wangDiantemp=wangDianList.get(Integer.parseInt(v.getTag().toString()));
				// An empty phone string shows a toast instead; otherwise ACTION_CALL dials the
				// number directly, which Android allows only with the CALL_PHONE permission.
				if("".equals(wangDiantemp.getPhone())){
					Toast.makeText(context.getApplicationContext(), "暂无服务电话", Toast.LENGTH_SHORT).show();
				}else{
					Intent call = new Intent(
							Intent.ACTION_CALL, Uri.parse("tel:" + wangDiantemp.getPhone()));
					context.startActivity(call);
				}
			}
		});
		daohang.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a known location, a tap on the navigation view does nothing.
				if(dingwei!=null){
					WangDian wangDiantemp=wangDianList.get(Integer.parseInt(v.getTag().toString()));
					Intent intent=new Intent(context,Navi_Activity.class);
					Bundle bundle=new Bundle();
					// The startx and endx keys carry latitudes, and starty and endy carry
					// longitudes.
					bundle.putDouble("startx", dingwei.latitude);   
					bundle.putDouble("starty", dingwei.longitude);   
					bundle.putDouble("endx", wangDiantemp.getLatLng().latitude);   
					bundle.putDouble("endy", wangDiantemp.getLatLng().longitude);
					intent.putExtras(bundle);	
					context.startActivity(intent);
				}
			}
		});
		return view;
	}
   
}
