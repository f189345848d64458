package com.landaren.combo.interf

/**
 * Internal. Starts and ends are matched by actionName.
 */
interface IPerformanceReportModuleInternal : IComboModuleInterfaceRoot {

    /**
     * 从SDK组合外部传递的操作交互点
     *
     * 用于传递从组合外部调入的调用开始点和结束点。
     *
     * 传入的这些内容由于不是从组合内部进行调用，所以需要外部明确告知。
     * （比如返回结果、某些初始化的时间点等信息，组合获取不到，需要主流程进行传递）
     * （外部传递来的数据，是能够被服务端统计而且展示数据的类型）
     *
     * @param actionName String 调用或者交互对应的名称
     * @param actionType String 对应类型，参考ActionType
     */
    fun onActionStart(actionName: String, actionType: String)

    /**
     * 从SDK组合外部传递的操作交互点
     *
     * 用于传递从组合外部调入的调用开始点和结束点。
     *
     * 传入的这些内容由于不是从组合内部进行调用，所以需要外部明确告知。
     * （比如返回结果、某些初始化的时间点等信息，组合获取不到，需要主流程进行传递）
     * （外部传递来的数据，是能够被服务端统计而且展示数据的类型）
     *
     * @param actionName String 调用或者交互对应的名称
     * @param endType String 返回状态，参考EndType
     * @param waitTime Long 外部某些初始化的时间点，需要步骤告知内部目前已经经过/等待多久
     */
    fun onActionEnd(actionName: String, endType: String = EndType.DEFAULT, waitTime: Long = 0L)

    /**
     * Values sent as the end status. The WEG_* values mark flows stopped by compliance checks.
     */
    object EndType {
        const val DEFAULT = "DEFAULT" //默认未填写类型
        const val FAILURE = "FAILURE" //异常结束
        const val CANCEL = "CANCEL" //取消
        const val WEG_REAL_NAME = "WEG_REAL_NAME" //实名限制
        const val WEG_ANTI_INDULGENCE = "WEG_ANTI_INDULGENCE" //防沉迷弹窗
        const val WEG_GUARDIAN = "WEG_GUARDIAN" //监护人限制
    }


    /**
     * Category strings for onActionStart's actionType.
     */
    object ActionType {
        const val UI = "UI" //打开ui行为
        const val NET = "NET" //网络请求
        const val LOCAL = "LOCAL" //本地操作
    }

    object ActionName {
        const val COMBO_INIT = "COMBO_INIT" //combo小版本更新
        const val HOTFIX_INIT = "HOTFIX_INIT" //热更检测更新（版本号对比）
        const val ATTR_INIT = "ATTR_INIT" //归因初始化回来
        const val PAY_INIT = "PAY_INIT" //支付初始化
        const val PORTE_INIT = "PORTE_INIT" //porte初始化
        const val WATER_MARK_INIT = "WATER_MARK_INIT" //水印组件初始化
        const val ATTR_FIRST_TIME = "ATTR_FIRST_TIME" //第一次登录时归因
        const val LOGIN = "LOGIN" //登录交互
        const val LOGOUT = "LOGOUT" //登出交互
        const val SWITCH_ROLE = "SWITCH_ROLE" //切换角色交互
        const val ENTER_GAME = "ENTER_GAME" //进入游戏交互
        const val SET_ENV = "SET_ENV" //设置测试服
        /**
         * The sent value is "SET_WATER_MARK". Any matching must use this value, not the constant's
         * name.
         */
        const val SET_WATER_MART = "SET_WATER_MARK" //设置用户水印id
        const val SET_LANGUAGE = "SET_LANGUAGE" //设置多语言
        const val WILL_ENTER_GAME = "WILL_ENTER_GAME" //进入游戏台之前
    }
}
