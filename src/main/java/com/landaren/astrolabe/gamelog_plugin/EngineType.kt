/*
 * Names the game engine; GameLogPlugin sends its name with every event.
 */
package com.landaren.astrolabe.gamelog_plugin

enum class EngineType {
    /**
     * Unity引擎
     */
    Unity,

    /**
     * Unreal引擎
     */
    Unreal;
}
