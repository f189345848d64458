package com.landaren.combo.account

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback

import org.json.JSONObject

/**
 * Routes calls by function name to AccountModule; each asynchronous call gets a
 * DefaultInvokeCallback tagged with the caller's index and the same name, so replies can be
 * matched to requests.
 */
object Dispatcher : IComboDispatcher {
    override fun invoke(functionName: String, params: String?, index: Int) {
        // A null params becomes an empty string, which is also what the raw-string handlers such
        // as create_role and level_up receive.
        val funcParam = params ?: ""
        // Malformed or empty params fall back to an empty object, so every optString field below
        // reads as "" and optInt reads as 0 instead of throwing.
        val jsonObject = try {
            JSONObject(funcParam)
        } catch (e: Exception) {
            JSONObject()
        }
        when (functionName) {
            "init" -> AccountModule.realInitForInvoke(DefaultInvokeCallback(index, "init"))
            "exit" -> AccountModule.exitForInvoke(DefaultInvokeCallback(index, "exit"))
            "logout" -> AccountModule.logoutForInvoke(DefaultInvokeCallback(index, "logout"))
            "login" -> AccountModule.loginForInvoke(DefaultInvokeCallback(index, "login"))
            "create_role" -> AccountModule.createRoleForInvoke(funcParam)
            "enter_game" -> AccountModule.enterGameForInvoke(funcParam, DefaultInvokeCallback(index, "enter_game"))
            "switch_role" -> AccountModule.switchRoleForInvoke(DefaultInvokeCallback(index, "switch_role"))
            "set_server_id" -> AccountModule.setServerIdForInvoke(funcParam)
            "will_enter_game" -> AccountModule.willEnterGameForInvoke(
                funcParam,
                DefaultInvokeCallback(index, "will_enter_game"))
            "scan_code" -> AccountModule.openScanCode(funcParam)
            "level_up" -> AccountModule.levelUpForInvoke(funcParam)
            "list_goods" -> AccountModule.getListGoodsForInvoke(
                jsonObject.optString("auth_key"),
                jsonObject.optString("auth_version"),
                jsonObject.optString("currency"),
                jsonObject.optString("goods_id_list"),
                jsonObject.optString("goods_type_list"),
                DefaultInvokeCallback(index, "list_goods")
            )
            "pay" -> {
                // Missing fields do not stop the call: amount arrives as 0 and every other field
                // as "".
                AccountModule.payForInvoke(
                    jsonObject.optInt("amount"),
                    jsonObject.optString("product_id"),
                    jsonObject.optString("currency"),
                    jsonObject.optString("product_name"),
                    jsonObject.optString("product_desc"),
                    jsonObject.optString("expend"),
                    jsonObject.optString("order_id"),
                    jsonObject.optString("notify_url"),
                    jsonObject.optString("price_tier"),
                    jsonObject.optString("goods_plat"),
                    jsonObject.optString("biz_meta"),
                    DefaultInvokeCallback(index, "pay")
                )
            }
            "set_account" -> {
                // Nothing is reported back to the caller, even when uid, token or account are
                // empty.
                AccountModule.setAccount(
                    jsonObject.optString("uid"),
                    jsonObject.optString("token"),
                    jsonObject.optString("account")
                )
            }
            "get_product_list" -> {
                AccountModule.getProductListForInvoke(
                    jsonObject.optString("currency"),
                    jsonObject.optString("data"),
                    DefaultInvokeCallback(index, "get_product_list")
                )
            }
            "open_user_center" -> {
                AccountModule.openUserCenterForInvoke(DefaultInvokeCallback(index, "open_user_center"))
            }
            "close_user_center" -> {
                AccountModule.closeUserCenter()
            }
            "open_personal_info" -> {
                AccountModule.openPersonalInfo()
            }
            "open_customer_service" -> {
                AccountModule.openCustomerService()
            }
            "open_forum" -> {
                AccountModule.openForum()
            }
            "bind_mobile" -> {
                AccountModule.bindMobileForInvoke(
                    DefaultInvokeCallback(index, "bind_mobile")
                )
            }
            "bind_real_name" -> {
                AccountModule.bindRealNameForInvoke(
                    DefaultInvokeCallback(index, "bind_real_name")
                )
            }
            "bind_email" -> {
                AccountModule.bindEmailForInvoke(
                    DefaultInvokeCallback(index, "bind_email")
                )
            }
            "verify_email" -> {
                AccountModule.verifyEmailForInvoke(
                    DefaultInvokeCallback(index, "verify_email")
                )
            }
            "logout_without_confirm" -> {
                AccountModule.logoutWithoutConfirmForInvoke(
                    DefaultInvokeCallback(index, "logout_without_confirm")
                )
            }
            "bind" -> {
                AccountModule.guestBindPhoneForInvoke(
                    DefaultInvokeCallback(index, "bind")
                )
            }
            "get_price_tier" -> {
                AccountModule.getPriceTierForInvoke(
                    funcParam,
                    DefaultInvokeCallback(index, "get_price_tier")
                )
            }
            else -> {
                // A negative index means the caller expects no reply, so an unknown name is
                // dropped silently; otherwise it is answered with code -10.
                if (index >= 0) {
                    DefaultInvokeCallback(index, "")
                        .callback(-10, "no such method: $functionName found in combo.")
                }
                // Returns early so that no handler runs for an unknown name.
                return
            }
        }
    }

    /**
     * Synchronous counterpart of invoke: the answer is returned as a string, with booleans and
     * other values turned into text through toString.
     */
    override fun invokeReturn(functionName: String, params: String?): String {
        val funcParam = params ?: ""
        // Parsed the same way as in invoke, but none of the branches here read it.
        val jsonObject = try {
            JSONObject(funcParam)
        } catch (e: Exception) {
            JSONObject()
        }
        return when (functionName) {
            "is_account_real_name" -> {
                AccountModule.isAccountRealName().toString()
            }
            "is_account_bind_mobile" -> {
                AccountModule.isAccountBindMobile().toString()
            }
            "has_user_center" -> {
                AccountModule.hasUserCenter().toString()
            }
            "has_customer_service" -> {
                AccountModule.hasCustomerService().toString()
            }
            "has_forum" -> {
                AccountModule.hasForum().toString()
            }
            "has_scan_func" -> {
                AccountModule.hasScanLogin().toString()
            }
            "get_bind_state" -> {
                AccountModule.getBindState().toString()
            }
            "get_account_name" -> {
                AccountModule.getAccountName().toString()
            }
            "get_asterisk_name" -> {
                AccountModule.getAsteriskAccountName().toString()
            }
            else -> {
                // Unknown names get a JSON error built by hand, with ret -10 and this class's
                // name. A name containing quotes would make it invalid JSON.
                return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
            }
        }
    }
}
