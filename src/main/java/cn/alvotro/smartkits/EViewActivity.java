/*
 * Fragment whose view is the frame_eview layout, inflated without attaching it to the container.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EViewActivity extends  Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_eview,container,false);
	}

}
