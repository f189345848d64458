/*
 * Keeps the last reported Application and Activity status and broadcasts each change to
 * java.util.Observer listeners, with one Observable for each kind. The update methods store the
 * status before notifying, so an observer that reads the current status inside its update already
 * sees the new value. Application updates equal to the stored status are dropped, while every
 * Activity update is broadcast. reset only restores UNKNOWN status and the clear methods only drop
 * observers, so neither does the other's job.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep
import java.util.Observable
import java.util.Observer

/**
 * 监控Application和Activity的生命周期状态。
 */
object LifecycleManager {

    /**
     * 当前Application启动状态
     */
    private var currentApplicationStatus: ApplicationStatus = ApplicationStatus.UNKNOWN

    /**
     * 当前Activity启动状态
     */
    private var currentActivityStatus: ActivityStatus = ActivityStatus.UNKNOWN

    /**
     * Activity状态变更通知器
     */
    private val activityStatusObservable = object : Observable() {
        fun onUpdate(status: ActivityStatus) {
            // Observable.notifyObservers does nothing unless setChanged was called first, and it
            // resets that flag on each broadcast.
            setChanged()
            notifyObservers(status)
        }
    }

    /**
     * Application状态变更通知器
     */
    private val applicationStatusObservable = object : Observable() {
        fun onUpdate(status: ApplicationStatus) {
            setChanged()
            notifyObservers(status)
        }
    }

    /**
     * Activity 主动触发生命周期和状态
     * @param status activity状态
     */
    fun updateActivityStatus(status: ActivityStatus) {
        // There is no duplicate check here, so reporting the same Activity status twice notifies
        // observers twice.
        currentActivityStatus = status
        activityStatusObservable.onUpdate(status)
    }

    /**
     * Application 主动触发生命周期和状态
     * @param status application状态
     */
    fun updateApplicationStatus(status: ApplicationStatus) {
        // A repeat of the stored status returns before storing or notifying, so observers see only
        // real transitions.
        if (status == currentApplicationStatus) return
        currentApplicationStatus = status
        applicationStatusObservable.onUpdate(status)
    }

    /**
     * 获取当前Application启动状态
     */
    fun currentApplicationStatus() = currentApplicationStatus

    /**
     * 获取当前Activity启动状态
     */
    fun currentActivityStatus() = currentActivityStatus

    /**
     * 注册Activity状态变更观察者
     */
    @Keep
    fun registerActivityObserver(observer: Observer) {
        // Observable.addObserver ignores an observer that is already registered and throws on
        // null.
        activityStatusObservable.addObserver(observer)
    }

    /**
     * 注册Application状态变更观察者
     */
    @Keep
    fun registerApplicationObserver(observer: Observer) {
        applicationStatusObservable.addObserver(observer)
    }

    /**
     * 取消指定Activity状态变更观察者监听
     */
    @Keep
    fun unregisterActivityObserver(observer: Observer) {
        activityStatusObservable.deleteObserver(observer)
    }

    /**
     * 取消指定Application状态变更观察者监听
     */
    fun unregisterApplicationObserver(observer: Observer) {
        applicationStatusObservable.deleteObserver(observer)
    }

    /**
     * 删除所有Activity状态变更观察者
     */
    fun clearAllActivityObservers() {
        activityStatusObservable.deleteObservers()
    }

    /**
     * 删除所有Application状态变更观察者
     */
    fun clearAllApplicationObservers() {
        applicationStatusObservable.deleteObservers()
    }

    /**
     * 删除所有Application和Activity状态变更观察者
     */
    fun clearAll() {
        clearAllActivityObservers()
        clearAllApplicationObservers()
    }

    /**
     * 重置状态
     */
    fun reset() {
        // Observers stay registered, only the cached status goes back to UNKNOWN, and no
        // notification is sent.
        currentApplicationStatus = ApplicationStatus.UNKNOWN
        currentActivityStatus = ActivityStatus.UNKNOWN
    }
}
