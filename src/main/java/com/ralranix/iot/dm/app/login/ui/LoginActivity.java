package com.ralranix.iot.dm.app.login.ui;

import android.os.Bundle;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseActivity;

//进入app 登陆页面

public final class LoginActivity extends BaseActivity {
   //初始化 布局
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The single fragment is added on every create, so a recreated activity may stack another
        // copy over the restored one.
        super.onCreate(savedInstanceState);//必备的初始化
        setContentView(R.layout.common_container);//展示共通的容器布局
        loadRootFragment(R.id.fl_container, new LoginWeChatFragment()); //在 fl_container 中加载 LoginWeChatFragment
    }
}
