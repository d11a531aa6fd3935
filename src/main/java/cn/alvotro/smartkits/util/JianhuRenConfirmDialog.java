/*
 * Shows a dialog that lists the guardians of the current device, fetched from the server, with one
 * row ticked and two text buttons that report confirm or cancel. onCreate calls init, which builds
 * the request URL, starts the fetch, inflates the layout and sizes the window; the response later
 * fills jianhurens and attaches the adapter. Row taps keep exactly one entry checked by clearing
 * every flag before setting the tapped one. Button taps go to the listener given through
 * setClicklistener, which must be set before the first tap.
 */
package cn.alvotro.smartkits.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.adapter.JianhuRenGlAdapterTemp;
import cn.alvotro.smartkits.model.JianhuRen;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监护人列表弹窗
 */
public class JianhuRenConfirmDialog extends Dialog{

    private Context context;
    private String title;
    private String confirmButtonText;
    private String cacelButtonText;
    private ClickListenerInterface clickListenerInterface;
    public RequestQueue queue;

    public String selecttext="";
    private JianhuRenGlAdapterTemp adapter;
    private ListView jianhuren_list;
    private String post_url;
    private String uid = "";



    /**
     * Shared by the response handler, the adapter and the row-click handler; the adapter is built
     * over this same list, so changed check flags show once notifyDataSetChanged runs, and callers
     * can read the ticked entry from it.
     */
    public List<JianhuRen> jianhurens =  new ArrayList<JianhuRen>();

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }

    public JianhuRenConfirmDialog(Context context, String title, String confirmButtonText, String cacelButtonText,
                                  RequestQueue queue,String uid) {
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame; uid is stored to be sent as master_id in the guardian request.
        super(context, R.style.MyDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
        this.queue = queue;
        this.uid =uid;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    public void init(){
        // post_url has to be built before JianHuRenByVolley runs, because the URL is handed to
        // VolleyUtil when the request object is created.
        post_url = this.context.getResources().getString(R.string.domain)+
                this.context.getResources().getString(R.string.device_getparent);
        // refreshView writes to jianhuren_list, which is assigned a few lines below, so the
        // response must arrive after init has finished.
        JianHuRenByVolley();
        View view = LayoutInflater.from(context).inflate(R.layout.jianhurenconfirm_dialog,null);
        setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvConfirm = (TextView)view.findViewById(R.id.confirm);
        TextView tvCancel = (TextView)view.findViewById(R.id.cancel);
        jianhuren_list = (ListView)view.findViewById(R.id.jianhuren_list);
        //监护人列表点击监听
        jianhuren_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every entry first and then setting the tapped position keeps a single
                // selection; position indexes jianhurens directly, since the adapter shows that
                // list in order.
                for(int i=0;i<jianhurens.size();i++){
                    jianhurens.get(i).setIschecked(false);
                }
                jianhurens.get(position).setIschecked(true);
                adapter.notifyDataSetChanged();
            }
        });
        tvTitle.setText(title);
        tvConfirm.setText(confirmButtonText);
        tvCancel.setText(cacelButtonText);
        tvConfirm.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // 宽度设置为屏幕的0.8
        lp.width = (int)(d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);

    }
    public void JianHuRenByVolley(){
        new VolleyUtil(new VolleyUtil.VolleyCallBack() {
            @Override
            public void showToast() {
            }
            @Override
            public void refreshView(String response) {

                try {
                    JSONObject responseJson = new JSONObject(response);
                    int errcode = responseJson.getInt("errcode");
                    if (errcode == 0) {
                        JSONArray jsonarr = responseJson.getJSONArray("data");
                        // Reading starts at index 1, so element 0 is never listed, and entries
                        // whose status is "2" are left out. Only the element at index 1 starts
                        // checked, and only if it passes that status check; otherwise nothing is
                        // preselected.
                        for (int i = 1; i < jsonarr.length(); i++) {
                            JSONObject jsonObject = jsonarr.getJSONObject(i);
                            if("2".equals(jsonObject.getString("status"))){
                                continue;
                            }
                            JianhuRen jianhuren = new JianhuRen();
                            if(i==1){
                                jianhuren.setIschecked(true);
                            }
                            // getString throws JSONException when a key is missing, which ends the
                            // loop at once: entries added so far stay in jianhurens, but no
                            // adapter is set and the error toast is shown.
                            jianhuren.setId(jsonObject.getString("id"));
                            jianhuren.setFace(jsonObject.getString("face"));
                            jianhuren.setIsfirst(jsonObject.getString("isfirst"));
                            jianhuren.setName(jsonObject.getString("name"));
                            jianhuren.setNickname(jsonObject.getString("nickname"));
                            jianhurens.add(jianhuren);
                        }
                        // The adapter is created only after the loop, so the list view stays empty
                        // until a successful response.
                        adapter = new JianhuRenGlAdapterTemp(context,jianhurens,queue);
                        jianhuren_list.setAdapter(adapter);
                    } else {
                        // A nonzero errcode leaves the list empty and shows the server's msg text.
                        String msg = responseJson.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"SheBei_tab2服务器返回不正确Json",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public Map<String, String> getmap() {
                Map<String, String> map = new HashMap<String, String>();
                // BabyDetil.shebei is read statically, so the selected device must be set before
                // the dialog is shown.
                map.put("device_id", BabyDetil.shebei.getId());
                map.put("master_id",uid +"");
                Log.i("supeng",map.toString());
                return map;
            }
        },context,queue,post_url);

    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * One instance is attached to each button and picks the action by view id;
     * clickListenerInterface is called without a check, so setClicklistener must come before any
     * tap.
     */
    private class clickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.confirm:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.cancel:
                    clickListenerInterface.doCancel();
                    break;
            }
        }

    }
}
