package com.torvinor.module.download.entity

/**
 * Every field starts at zero or empty, so a field never set reads as 0 or "" and never as null.
 */
class OverEntity {
    var speed: Long = 0 //速度
    var tmpFileSize: Long = 0 //当前进度（Byte）
    var totalFileSize: Long = 0 //总文件大小（Byte）
    var identifier: String = ""
    var downloadTime = 0L //下载耗时
    var path: String = "" //文件路径
    var progress: Float = 0f
    var state = 0 //任务状态
    var url: String = "" //下载地址
    var errorCode: Int = 0 //下载错误码
    var errorMessage: String = "" //下载错误信息
}
