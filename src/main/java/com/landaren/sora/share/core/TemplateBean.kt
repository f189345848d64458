/*
 * Adds lists of topic ids and filter templates to a MysShareBean fixed to the TEMPLATE share type.
 */
package com.landaren.sora.share.core

open class TemplateBean(pkgName: String) : MysShareBean(pkgName, MysShareBean.ShareType.TEMPLATE, 500) {
    var topicIds: MutableList<String> = mutableListOf()

    var filterTemplates: MutableList<String> = mutableListOf()

    fun addTopic(topicId: String) {
        // Only two topics are kept, and any later calls are ignored without error.
        if (topicIds.size >= 2) {
            return
        }
        topicIds.add(topicId)
    }

    fun addFilterTemplates(filterTemplate: String) {
        filterTemplates.add(filterTemplate)
    }

}
