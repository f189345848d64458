package com.landaren.hotfix.runtime.helper;

public interface Const {

    /**
     * patch info 接口实现类
     */
    String PATCH_INFO_IMPL_CLASS = "com.landaren.hotfix.patch.PatchDispatcherImpl";

    /**
     * 注入的 Director 成员变量名
     */
    String INJECT_FIELD_NAME = "m__m";

    /**
     * Elekto 框架入口类名
     */
    String MIHOYO_API_CLASS_NAME = "com.landaren.hotfix.runtime.Elekto";
}
