package com.torvinor.module.notice

/**
 * 获取最先插入的元素的键
 */
fun <K, V> LinkedHashMap<K, V>.getHead(): K = iterator().next().key
