/*
 * Channel background shape passing its color and radius straight to RoundCorner.
 */
package com.landaren.combo.channel.plugin

import com.landaRen.support.bg.RoundCorner

class ChannelRoundCorner(color: Int, radius: Int) : RoundCorner(color, radius)
