/*
 * Lets a user type feedback and post it to the feedback endpoint through Volley. onCreate builds
 * the URL from two string resources and reads the stored uid. Tapping the submit button copies the
 * trimmed text into desc, and only a non-empty value triggers FanKuiByVolley, whose getmap then
 * sends it. The server's errcode decides between a thank-you toast and the server's own msg.
 */
package cn.alvotro.smartkits;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rel_base_left = null;
    private Button suggestion_btn = null;
    private TextView comon_top_title = null;
    private RequestQueue queue;
    private String post_url = "";
    private EditText descEt = null;
    /**
     * Stored user id, or -1 when none is saved; in that case it is sent as the string "-1".
     */
    private int uid;
    private String desc = "";// 用户提交的意见反馈描述

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = Volley.newRequestQueue(this);
        setContentView(R.layout.suggestion);
        rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
        rel_base_left.setOnClickListener(this);

        comon_top_title = (TextView) findViewById(R.id.comon_top_title);
        comon_top_title.setText("意见反馈");
        suggestion_btn = (Button) findViewById(R.id.suggestion_btn);
        suggestion_btn.setOnClickListener(this);
        descEt = (EditText) findViewById(R.id.desc);
        post_url = getResources().getString(R.string.domain)
                + getResources().getString(R.string.device_feedbackInfo);
        SharedPreferences sharedPre = getSharedPreferences("user", MODE_PRIVATE);
        uid = sharedPre.getInt("uid", -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends dispatch of any submission still pending.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * 通过volley提交反馈意见
     */
    public void FanKuiByVolley() {
        // Posts master_id, an empty nickname and desc. desc must already be set by onClick,
        // because getmap reads the field rather than the text box.
        new VolleyUtil(new VolleyUtil.VolleyCallBack() {

            @Override
            public void showToast() {

            }

            @Override
            public void refreshView(String response) {

                try {
                    JSONObject responseJson = new JSONObject(response);
                    int errcode = responseJson.getInt("errcode");
                    // Success clears the box. Any other errcode shows the server's msg, and a
                    // reply that is not valid JSON or lacks a key shows a generic failure toast.
                    if (errcode == 0) {
                        descEt.setText("");
                        Toast.makeText(SuggestionActivity.this, "感谢你的反馈！我们会尽快处理",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = responseJson.getString("msg");
                        Toast.makeText(SuggestionActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SuggestionActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public Map<String, String> getmap() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("master_id", uid + "");
                map.put("nickname", "");
                map.put("desc", desc);
                return map;
            }
        }, getApplicationContext(), queue, post_url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_base_left:// 返回按钮
                finish();
                break;
            case R.id.suggestion_btn:// 提交建议按钮

                // Trimming makes whitespace-only input count as empty, so "   " is rejected with a
                // toast.
                desc = descEt.getText().toString().trim();
                if ("".equals(desc)) {
                    Toast.makeText(SuggestionActivity.this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
                } else {
                    FanKuiByVolley();
                }
                break;
            default:
                break;
        }
    }

}
