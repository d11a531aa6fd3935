/*
 * An instance initializer sets the inherited title and image fields to the watch page values.
 */
package cn.alvotro.smartkits;

/**
 * 本地的手表页（生活页没有购买链接时打开）
 */
public class shoubiaoActivity extends TongxieActivity {
	{
		title = "手表";
		img = R.drawable.shoubiao;
	}
}
