package com.torvinor.module.ua.constants

/**
 * The action string must match on both sender and receiver sides of the user agreement page
 * broadcast.
 */
object BroadcastReceiverConst {
    //定义 Action ，给用户协议页使用
    const val ACTION_FINISH = "mihoyo_user_agreement_finish"
}
