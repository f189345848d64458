package com.torvinor.module.notice.h5log

object NoticeH5LogConstFunction {
    // 公告h5页面更改公告气泡消息
    const val NOTICE_RED_POINT_CHANGE = "notice_red_point_change"

    // 公告h5页面更改公告重要气泡消息
    const val NOTICE_IMPORTANT_RED_POINT_CHANGE = "notice_important_red_point_change"

    // url 异常通知
    const val NOTICE_LOADING_OVER_TIME = "notice_webview_load_over_time"

    //GameSDK 动态公告 点击打开一张图
    const val PIC_CLICK = "notice_pic_click"

    // GameSDK 动态公告 展示成功
    const val PIC_DOWNLOAD_FINISHED = "notice_pic_download_finished"
}
