/*
 * Shows the safety page by inflating fragment_safe without a parent container; it holds no state.
 */
package cn.alvotro.smartkits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//安防页面
public class Safe_Fragment extends Fragment {
	
	/**
	 * Public no-argument constructor lets the framework recreate the fragment.
	 */
	public Safe_Fragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_safe, null);
	}

}
