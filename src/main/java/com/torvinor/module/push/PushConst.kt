/*
 * Holds the string constants the push module shares. FuncName values name operations and the
 * events sent through InvokeNotify. Keys name the fields read from notification extras and the
 * launch-intent extra. PushInfo names the pairs passed along with a notify.
 */
package com.torvinor.module.push

object PushConst {
    /**
     * CLEAR_TAGS, whose value is "clean_tags", is compared with a queued request's invokeName in
     * JPushReceiver to pick a success reply without tags.
     */
    object FuncName {
        //模块id
        const val MODULE_NAME = "push_"
        //得到设备token的方法名
        const val GET_DEVICE_TOKEN = "get_device_token"
        //设置别名
        const val SET_ALIAS = "set_alias"
        //删除别名
        const val DELETE_ALIAS = "delete_alias"
        //设置标签
        const val SET_TAGS = "set_tags"
        //添加标签
        const val ADD_TAGS = "add_tags"
        //删除标签
        const val DELETE_TAGS = "delete_tags"
        //清空标签
        const val CLEAR_TAGS = "clean_tags"
        //获取所有标签
        const val GET_ALL_TAGS = "get_all_tags"
        //查询tag与当前用户绑定状态
        const val CHECK_TAG_BIND_STATE = "check_tag_bind_state"

        //收到远程消息
        const val NOTIFY_RECEIVE_REMOTE_PUSH = "receive_remote_push"

        //收到本地消息
        const val NOTIFY_RECEIVE_LOCAL_PUSH = "receive_local_push"
        //添加本地推送
        const val ADD_LOCAL_NOTIFICATION = "add_local_notification"
        //删除本地推送
        const val REMOVE_LOCAL_NOTIFICATION = "remove_local_notification"
        //清空本地推送
        const val CLEAR_LOCAL_NOTIFICATION = "clear_local_notification"
    }

    /**
     * 通知附加数据的key
     */
    object Keys {
        /**
         * Read from the extras as the ext string; when the key is absent, ext is empty.
         */
        const val REMOTE_EXT = "mihoyo_ext";

        const val LOCAL_TAG = "local_tag"

        /**
         * Read from the extras as the recall tag, then reused as the intent extra key when the
         * launcher starts.
         */
        const val PUSH_TAG = "mhy_push"
    }

    /**
     * 推送的信息
     */
    object PushInfo {
        /**
         * TITLE, CONTENT and EXT key the three pairs JPushReceiver builds for every opened
         * notification.
         */
        const val TITLE = "title"
        const val CONTENT = "content"
        const val EXT = "ext"

        //推送通知的id
        const val NOTIFICATION_ID = "notification_id"
        //推送时间
        const val TIME = "time"
    }
}
