package com.landaren.combo.interf

import android.app.Application

/**
 * ComboSdk的组合模块的总接口，需要各渠道实现
 *
 * 包括账号/支付/推送/公告(?)等等模块的总接口
 *
 * 提供给各渠道实现只有初始化与部分SDK接口透传的接口
 * (只有部分SDK与支付系统独立，其中方法与支付耦合且需要的参数较多且零碎，直接透传到channel接口中)
 *
 */
interface IComboModuleInterfaceRoot {

    /**
     * 初始化所有子模块
     * @param context Application的context
     */
    fun init(context: Application)

    /**
     * 设置SDK环境
     * @param env SDK环境: 整数值0、1、2、3分别代表release、alpha、alpha2、pre环境
     */
    fun setEnvironment(env: Int)

    /**
     * 设置SDK语言
     * @param lang 三位字母表示区域字符串，比如说"CHT"、"CHS"、"ENG"
     */
    fun setLanguage(lang: String)

}
