package com.torvinor.module.notice.entity

/**
 * An auth key kept for the notice pages, cached per key in NoticeHandler.cacheAuthKeyMap.
 */
class GetAuthKeyEntity
