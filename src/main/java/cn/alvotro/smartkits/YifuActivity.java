/*
 * Reuses TongxieActivity, setting only the inherited title and img fields.
 */
package cn.alvotro.smartkits;

/**
 * 本地的衣服页（生活页没有购买链接时打开）
 */
public class YifuActivity extends TongxieActivity {
	{
		title = "衣服";
		img = R.drawable.yifuguang;
	}
}
