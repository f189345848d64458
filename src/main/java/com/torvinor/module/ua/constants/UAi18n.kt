/*
 * Lists the keys used to look up localized text for the user agreement dialogs: button labels,
 * dialog titles and bodies, agreement link names, agree and refuse tips, and network error
 * prompts. The values are lookup keys, not display text, and the Chinese comments show the text
 * each key stands for.
 */
package com.torvinor.module.ua.constants

object UAi18n {

    //'同意'
    const val AGREE = "agree"

    //用户协议弹窗内容
    const val USER_AGREEMENT_CONTENT = "user_agreement_content"

    const val USER_AGREEMENT_OPTIONAL = "user_agreement_optional"

    /**
     * A separate key from USER_AGREEMENT_OPTIONAL, so the two texts are looked up on their own.
     */
    const val USER_AGREEMENT_REQUIRED = "user_agreement_required"

    //<font color=\"#707070\">《</font><font color=\"#54ABEA\">营销协议</font><font color=\"#707070\">》</font>
    const val USER_AGREEMENT_MARKETING_CONTENT = "user_agreement_marketing_content"

    //营销协议更新弹窗，标题
    const val USER_AGREEMENT_MARKETING_UPDATE_TITLE = "user_agreement_marketing_update_title"

    //感谢你对XXX给予的大力支持，XXX 非常重视用户的个人信息保护，在你使用功能、服务之前，请仔细阅读以下须知，如你点击同意，即视你接受所有声明或条款并同意接受其服务。
    const val USER_AGREEMENT_NOTICE_CONTENT = "user_agreement_notice_content"

    /**
     * Its value, like most keys here, is the constant name in lower case. Renaming the constant in
     * code therefore leaves the looked-up key unchanged.
     */
    const val USER_AGREEMENT_NOTICE_MINORS = "user_agreement_notice_minors"

    const val USER_AGREEMENT_NOTICE_UA = "user_agreement_notice_ua"

    // 开启第三方隐私协议
    const val USER_AGREEMENT_NOTICE_CONTENT_WITH_THIRD =
        "user_agreement_notice_content_with_third_privacy"

    /**
     * A different key from USER_AGREEMENT_NOTICE_CONTENT_WITH_THIRD, whose value starts with
     * user_agreement_notice_content and ends in _third_privacy.
     */
    const val USER_AGREEMENT_NOTICE_THIRD_PRIVACY = "user_agreement_notice_third_privacy"

    //及《隐私政策》
    const val USER_AGREEMENT_NOTICE_PRIVACY = "user_agreement_notice_privacy"

    //同意所有
    const val USER_AGREEMENT_ALL_AGREE = "user_agreement_all_agree"

    //温馨提示：你可以选择部分同意而无法进行游戏，你可以在账号中“退出登录”、“注销角色”或“注销账号”
    const val USER_AGREEMENT_AGREE_TIPS = "user_agreement_agree_tips"

    //拒绝时的提示
    const val USER_AGREEMENT_REFUSE_TIPS = "user_agreement_refuse_tips"

    //用户协议 三种弹窗的标题
    const val USER_AGREEMENT_TITLE = "user_agreement_title"

    //点击协议链接后的提示内容 替换 %s
    const val USER_AGREEMENT_LINK_CLICK_DESC = "user_agreement_link_click_desc"

    //代表营销协议是更新类型才会下发这个字段--标题的key
    const val USER_AGREEMENT_UPDATE_TITLE = "user_agreement_update_title"

    //代表营销协议是更新类型才会下发这个字段--内容的key
    const val USER_AGREEMENT_UPDATE_CONTENT = "user_agreement_update_content"

    //拒绝
    const val REFUSE = "refuse"

    //接受
    const val ACCEPT = "accept"

    //重新阅读
    const val RE_READ = "re_read"

    //退出
    const val EXIT = "exit"

    //取消
    const val CANCEL = "cancel"

    //网络连接超时，请稍后再试！
    const val NETWORK_TIME_OUT = "network_time_out"

    //请检查你的网络连接
    const val CHECK_NETWORK = "check_network"

    //刷新（网络超时后弹窗）
    const val REFRESH = "refresh"

}
