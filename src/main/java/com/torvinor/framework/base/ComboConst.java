/*
 * Constant names for calling modules: module names, function names, parameter keys and integer
 * result codes, all as compile-time constants grouped in nested interfaces. Senders and receivers
 * must use the same spelling, so the string values, not the field names, are what matter when
 * matching a call.
 */
package com.torvinor.framework.base;

@Deprecated
public interface ComboConst {

    /**
     * Function names for each module, grouped by the module they belong to; ALL holds names that
     * carry no single module.
     */
    interface ModuleCallFuncName {
        interface Login {
            String GET_ROLE_ID = "get_role_id";
            String GET_REGION = "get_region";
            String GET_LEVEL = "get_level";
            String GET_ICON_PATH = "get_icon_path";
            String GET_STRING = "get_string";
            String GET_COMBO_TOKEN = "get_combo_token";
            String HAS_LOGIN_INFO = "has_login_info";
            String GET_OPEN_ID = "get_open_id";
            String GET_ACCOUNT_TYPE = "get_account_type";
        }
        interface Notice {
            String ENTER_GAME = "enter_game";
            String LEVEL_UP = "level_up";
            String SET_GAME_CONFIG = "set_game_config";
            String SET_SERVER_ID = "set_server_id";
            String SET_PIC_SWITCH = "set_pic_switch";
            String LOGOUT = "logout";
            String SET_URLS = "set_urls";
        }

        interface ALL {
            String SET_ENV = "set_env";
        }

        interface Share {
            String SHARE = "share";
        }
    }

    /**
     * Plain module names, without any prefix.
     */
    interface ModuleName {
        String LOGIN = "login";
        String NOTICE = "notice";
        String INFO = "info";
        String LAUNCH = "launch";
        String USER_AGREEMENT = "user_agreement";
        String REPORT = "report";
        String WEB = "web";
        String PUSH = "push";
        String SHARE = "share";
    }

    /**
     * Each value carries its group as a prefix: "login_" for login steps and "all_" for settings
     * that apply everywhere. So ENTER_GAME here is "login_enter_game", unlike Notice.ENTER_GAME,
     * which is "enter_game".
     */
    interface FuncName {
        String CREATE_ROLE = "login_create_role";
        String ENTER_GAME = "login_enter_game";
        String GAME_INIT = "all_game_init";
        String LEVEL_UP = "login_level_up";
        String WILL_ENTER_GAME = "login_will_enter_game";
        String PAY_WITH_ACCOUNT = "login_pay_with_account";

        String SET_ENV = "all_set_env";
        String SET_VOLUME = "all_set_volume";
        String SET_LANGUAGE = "all_set_language";
        String SET_ENV_AND_GAMEBIZ = "all_set_env_and_gamebiz";
    }

    /**
     * Keys for the parameter map of a module call. RET, MSG and DATA name the usual result fields.
     */
    interface ModuleCallParamsKey {
        interface Common {
            String TOKEN = "token";
            String RET = "ret";
            String MSG = "msg";
            String DATA = "data";
            String UID = "uid";
            String GUEST = "guest";
            String ENV = "env";
            String COUNTRY_CODE = "country_code";
            String LANGUAGE = "language";
            /**
             * This key is camelCase ("funcName") while most other keys are snake_case, so it must
             * be matched with exactly this spelling.
             */
            String FUNC_NAME = "funcName";
            String GAME_BIZ = "game_biz";
        }
        interface Web {
            String CALLBACK_NAME = "callbackName";
            String WEBVIEW_NAME = "webViewName";
        }
    }

    /**
     * Integer codes returned by module calls; the share failures are all negative.
     */
    interface ModuleCallCode {
        interface Share {
            int SHARE_CANCEL = -2;
            int SHARE_FAILED = -1;
            int SHARE_NOT_INSTALLED = -3;
        }
        /**
         * Refusal is negative, agreement is zero, and the two positive values say whether the
         * agreement screen is shown.
         */
        interface UserAgreement {
            int REFUSE = -1;
            int AGREE = 0;
            int NOT_SHOW = 1;
            int SHOW = 2;
        }
    }
}
