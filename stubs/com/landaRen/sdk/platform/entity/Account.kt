// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the SDK's logged-in
// account.
package com.landaRen.sdk.platform.entity

class Account(
    val uid: String?,
    val type: Int,
    val name: String?,
    val token: String?
)
