/*
 * Supplies the e-book tab's view by inflating frame_ebook; it holds no state or logic of its own.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 贝学堂的电子书标签页（Main_Beixue_Activity 的第一个标签）
 */
public class EbookActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.frame_ebook, container, false);
	}

}
