package com.torvinor.module.share.sora

import androidx.core.content.FileProvider

/**
 * 分享功能提供的Provider
 *
 */
class ShareProvider : FileProvider() {
}
