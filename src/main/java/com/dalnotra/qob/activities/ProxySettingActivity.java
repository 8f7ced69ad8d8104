/*
 * Lets the user edit the proxy host, port and on/off flag held by the ProxyHelper singleton, then
 * apply them. onCreate fills the fields from ProxyHelper. One shared click listener handles both
 * the back button and the checkbox, so a tap on the checkbox is what saves and applies the
 * settings.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalnotra.qob.R;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ProxyHelper;
import com.dalnotra.qob.utils.ToastUtil;

public class ProxySettingActivity extends BaseActivity {
    MyActionBar mSlActionBar;

    private EditText hostView;
    private EditText portView;
    private CheckBox settingView;

    /**
     * Shared by the action bar's back image and the checkbox; the view id picks the branch.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_title_left:
                    finish();
                    break;
                // A checkbox tap writes the typed host and port to ProxyHelper as they are, with
                // the checkbox's new state as the enable flag; applyProxy runs in both branches.
                case R.id.setting_proxy:
                    String ip = hostView.getText().toString();
                    String port = portView.getText().toString();
                    ProxyHelper.getInstance().setIp(ip);
                    ProxyHelper.getInstance().setPort(port);
                    ProxyHelper.getInstance().setEnable(settingView.isChecked());

                    if (settingView.isChecked()) {
                        ProxyHelper.getInstance().applyProxy();
                        ToastUtil.showToast("设置成功");
                        finish();
                    } else {
                        ProxyHelper.getInstance().applyProxy();
                        ToastUtil.showToast("成功.重启");

                        // When the proxy is turned off, the process ends with System.exit 500 ms
                        // later, which gives the toast a moment to be shown first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        }, 500);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proxy_layout);

        mSlActionBar = (MyActionBar) findViewById(R.id.actionbar);
        mSlActionBar.setBackImage(0, listener);
        mSlActionBar.setTitle("代理设置");

        hostView = (EditText) findViewById(R.id.et_host);
        portView = (EditText) findViewById(R.id.et_port);
        hostView.setText(ProxyHelper.getInstance().getIp());
        portView.setText(ProxyHelper.getInstance().getPort());

        settingView = (CheckBox) findViewById(R.id.setting_proxy);
        hostView.setText(ProxyHelper.getInstance().getIp());
        portView.setText(ProxyHelper.getInstance().getPort());
        // The checkbox starts at ProxyHelper's stored flag, so a tap inverts it and the listener
        // reads the inverted value as the new setting.
        settingView.setChecked(ProxyHelper.getInstance().isEnable());
        settingView.setOnClickListener(listener);
    }
}
