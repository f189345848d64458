package com.landaren.combo.account.goods.constant

/**
 * FetchGoodsRemote Work Mode
 */
enum class FetchGoodsWorkMode(val mode: Int) {
    /** 只会从远端获取 GoodList */
    ONLY_NORMAL_API(0),

    /** 先尝试从远端的 Api 获取，再尝试向 CDN 获取 GoodList */
    NORMAL_API_THEN_CDN(1),

    /** 只会从远端 CDN 获取 GoodList */
    ONLY_CDN(2)
}
