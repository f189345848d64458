package com.landaren.combo.interf

/**
 * Lifecycle hooks shared by several modules. onGameEnter is the only hook that carries data: the
 * user id and region.
 */
interface IGameLifecycle {

    /**
     * 游戏初始化开始状态
     *
     * 提供给有生命周期的模块实现的接口
     */
    fun onGameInitStart()

    /**
     * 游戏初始化成功状态
     *
     * 提供给有生命周期的模块实现的接口
     */
    fun onGameInitSuccess()

    /**
     * 游戏进入状态，需要传递当前游戏所在区服的参数
     *
     * 提供给有生命周期的模块实现的接口
     * @param userId 当前区服的玩家user id
     * @param region 当前玩家游戏所在的区服
     */
    fun onGameEnter(userId: String, region: String)

    /**
     * 游戏退出，回到登录界面，一般是玩家切换账号
     *
     * 提供给有生命周期的模块实现的接口
     */
    fun onGameExit()

    /**
     * 游戏断线了，一般是网络问题，无法连接游戏服务器的情况
     *
     * 提供给有生命周期的模块实现的接口
     */
    fun onGameReconnection()
}
