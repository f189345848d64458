package com.bilibili.bplus.followingshare.api.entity;

/**
 * Supplies both the business entry and, through appendExtra, extra keys for the extension object.
 */
public interface ExtraExtension extends SketchExtension{
    /**
     * 构建放入 "bottom" 下 "business" 数组的业务数据，包含 type 和 rid
     */
    Business createBusiness ();
}
