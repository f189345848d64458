/*
 * Supplies default PageComponent behavior for concrete page components to extend. start keeps the
 * activity and parameters, and every other callback does nothing and returns the value that lets
 * ComponentRegistry go on looping over the remaining components.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.view.KeyEvent;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.logic.view.ALBiometricsActivityParentView;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;

public abstract class BasePageComponent implements PageComponent {
    protected static final String TAG = "AlBiometricsPageComponent";

    /**
     * Set by start and null until then, so subclasses should read it only after start has run.
     */
    protected ALBiometricsParams params;

    protected Activity activity;

    public BasePageComponent() {}

    /**
     * 保存页面与业务参数
     *
     * @param activity 页面Activity
     * @param params   业务参数
     * @param config 配色
     * @param listener 错误监听器
     * @return 是否终止后续组件的启动
     */
    @Override
    public boolean start(Activity activity, ALBiometricsParams params, ALBiometricsConfig config, ALBiometricsEventListener listener) {
        this.params = params;
        this.activity = activity;
        return false;
    }

    @Override
    public void setParentView(ALBiometricsActivityParentView parentView) {

    }

    @Override
    public boolean checkEnvironment() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true lets ComponentRegistry.dispatchKeyEvent pass the key on to the next
        // component; false would end that loop here.
        return true;
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean resume() {
        return false;
    }
}
