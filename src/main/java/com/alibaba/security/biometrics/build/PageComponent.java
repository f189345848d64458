package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.view.KeyEvent;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.logic.view.ALBiometricsActivityParentView;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;

/**
 * 整个页面中的组件接口
 *
 */
public interface PageComponent {

    /**
     * 开始，初始化相应的工作
     *
     * @param activity 页面Activity
     * @param params   业务参数
     * @param config   UI配置
     * @param listener 结果回调监听器
     * @return boolean
     */
    boolean start(Activity activity, ALBiometricsParams params, ALBiometricsConfig config,
                  ALBiometricsEventListener listener);

    /**
     * 设置parentview
     *
     * @param parentView 容器
     */
    void setParentView(ALBiometricsActivityParentView parentView);

    /**
     * 权限检查，交互过程中和交互完毕的异常校验
     * @return 检查到异常为true
     */
    boolean checkEnvironment();

    /**
     * KeyDown消息
     * @param keyCode  keyCode
     * @param event 事件
     * @return boolean boolean
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * 暂停相关组件
     * @return boolean
     */
    boolean pause();

    /**
     *重启相关组件
     * @return boolean
     */
    boolean resume();
}
