/*
 * Plays one course video: onCreate reads the "Video" bundle, shows its title and streams its link
 * in a VideoView with playback controls; the player is stopped when the page is destroyed.
 */
package cn.alvotro.smartkits;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 播放课程视频：Intent 的 "Video" Bundle 带 "link"（播放地址）和 "title"
 */
public class EVideoShow extends BaseActivity implements View.OnClickListener {

	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evideo_show);

		// The bundle is read without a null check, so every caller must supply it with a "link"
		// that VideoView can open.
		Bundle video = getIntent().getBundleExtra("Video");
		String link = video.getString("link");

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText(video.getString("title"));
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(link));
		// start is issued before the video is prepared; VideoView begins playback once preparation
		// completes.
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stopping before super.onDestroy releases the media player while the view still exists.
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			finish();
			break;

		default:
			break;
		}
	}
}
