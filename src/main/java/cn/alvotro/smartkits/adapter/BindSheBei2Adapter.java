/*
 * Feeds JianhuRen guardians into a grid, each cell showing an appellation with a suffix and a
 * face. The current uid, matched against the guardian id, gets "(我)". Otherwise a guardian whose
 * isfirst is "1" gets "(管理员)". Faces load through a per-bind Volley ImageLoader over the shared
 * LruImageCache, with empty_photo as the placeholder.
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

import java.util.List;

/**
 * 申请绑定页的家庭成员宫格: 每个监护人显示头像和称呼, 第一监护人标为管理员.
 */
public class BindSheBei2Adapter extends BaseAdapter {

	private Context context;
	private List<JianhuRen> jianhuRenList;
	private RequestQueue mQueue;
	/**
	 * Compared with each guardian's id, and a match marks that cell as the caller's own. It must
	 * not be null, because equals is called on it.
	 */
	private String uid;

	public BindSheBei2Adapter(Context context, List<JianhuRen> jianhuRenList, RequestQueue mQueue, String uid) {
		this.context = context;
		this.jianhuRenList = jianhuRenList;
		this.mQueue = mQueue;
		this.uid = uid;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.bindshebei2_item, null);
		}
		JianhuRen jianhuRen = jianhuRenList.get(position);
		ImageView jiating_img = (ImageView) view.findViewById(R.id.jiating_img);
		TextView jiating_name = (TextView) view.findViewById(R.id.jiating_name);
		String name = jianhuRen.getAppellation();
		// The own-user check wins: a user who is also the first guardian gets only "(我)", never
		// both suffixes.
		if (uid.equals(jianhuRen.getId())) {
			name = name + "(我)";
		} else if ("1".equals(jianhuRen.getIsfirst())) {
			name = name + "(管理员)";
		}
		jiating_name.setText(name);
		// 复用的View先恢复默认头像
		jiating_img.setImageResource(R.drawable.empty_photo);
		// An empty face keeps the placeholder just set and sends no request.
		if (!"".equals(jianhuRen.getFace())) {
			ImageListener listener = ImageLoader.getImageListener(jiating_img, R.drawable.empty_photo, R.drawable.empty_photo);
			ImageLoader imageLoader = new ImageLoader(mQueue, LruImageCache.instance());
			imageLoader.get(context.getResources().getString(R.string.imgdomain) + jianhuRen.getFace(), listener);
		}
		return view;
	}
}
