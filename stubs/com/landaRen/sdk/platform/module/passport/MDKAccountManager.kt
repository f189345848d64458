// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the account that the SDK
// has logged in, as the passport layer Porte returned it.
package com.landaRen.sdk.platform.module.passport

import com.landaRen.sdk.platform.entity.Account
import com.landaren.platform.account.sdk.PorteAccountManager

object MDKAccountManager {

    fun getCurrentAccount(): Account? {
        val account = PorteAccountManager.getCurrentAccount() ?: return null
        return Account(account.aid, account.accountType, account.getShowName(), account.tokenStr)
    }
}
