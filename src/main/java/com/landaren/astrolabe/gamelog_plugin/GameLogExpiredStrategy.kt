/*
 * Chooses whether stored game log data expires; gameLogConfigChange maps it onto ExpiredStrategy.
 */
package com.landaren.astrolabe.gamelog_plugin

enum class GameLogExpiredStrategy(val value: Int) {

    /**
     * 数据不过期
     */
    NONE(0),

    /**
     * 数据过期
     */
    EXPIRED(1);

}
