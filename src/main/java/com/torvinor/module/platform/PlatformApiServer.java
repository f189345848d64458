/*
 * Gson models for the data of combo server responses, each field read through its @SerializedName
 * key. The login answer and the init config also convert themselves into the SDK's UserData and
 * InitData, carrying over only part of their fields, while the rest are read through getters. A
 * field whose key is absent keeps the value of its initializer, which is the Java default unless
 * one is written.
 */
package com.torvinor.module.platform;

import com.google.gson.annotations.SerializedName;
import com.torvinor.module.platform.data.InitData;
import com.torvinor.module.platform.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities that the combo server answers with: each is the "data" of a response, filled by
 * Gson from the server's keys.
 */
public class PlatformApiServer {

    /**
     * Answer of the combo login verify: the combo account that the channel login maps to.
     */
    public static class LoginVerifyEntity {
        /**
         * A long; reads as 0 when the key is absent.
         */
        @SerializedName("combo_id")
        private long comboId;
        @SerializedName("open_id")
        private String openId;
        @SerializedName("combo_token")
        private String comboToken;
        @SerializedName("data")
        private String data;
        @SerializedName("heartbeat")
        private boolean heartbeat;
        @SerializedName("account_type")
        private int accountType;
        /**
         * Nested object that Gson fills from the fatigue_remind key; null when the key is absent,
         * and not carried into UserData.
         */
        @SerializedName("fatigue_remind")
        private FatigueRemindEntity fatigueRemindEntity;

        public long getComboId() {
            return comboId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getComboToken() {
            return comboToken;
        }

        public String getData() {
            return data;
        }

        public boolean isHeartbeat() {
            return heartbeat;
        }

        public int getAccountType() {
            return accountType;
        }

        public FatigueRemindEntity getFatigueRemindEntity() {
            return fatigueRemindEntity;
        }

        /**
         * Copies the login answer into UserData, turning a null openId, comboToken or data into an
         * empty string so callers get no nulls for those three; comboId, heartbeat and accountType
         * go over as they are.
         */
        public UserData toUserData() {
            UserData userData = new UserData();
            userData.setComboId(comboId);
            userData.setOpenId(openId == null ? "" : openId);
            userData.setToken(comboToken == null ? "" : comboToken);
            userData.setHeartBeat(heartbeat);
            userData.setData(data == null ? "" : data);
            userData.setAccountType(accountType);
            return userData;
        }
    }

    /**
     * Fatigue reminder settings of a login: after every interval of play (minutes) the player is
     * told how long they have played.
     */
    public static class FatigueRemindEntity {
        /**
         * FatigueRemindManager applies the reminder only when enable is true and interval is above
         * 0; an interval of 30, for example, reminds after every 30 minutes of play.
         */
        @SerializedName("enable")
        private boolean enable;
        @SerializedName("interval")
        private int interval;
        /**
         * When null or empty, FatigueRemindManager shows its own text with the minutes played
         * instead.
         */
        @SerializedName("message")
        private String message;

        public boolean isEnable() {
            return enable;
        }

        public int getInterval() {
            return interval;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Init config of the combo server.
     */
    public static class InitEntity {
        @SerializedName("protocol")
        private boolean protocol;
        /**
         * Defaults to true, so an answer without qr_enabled leaves qrEnabled true; Gson keeps this
         * because the class has a no-arg constructor that runs the initializer.
         */
        @SerializedName("qr_enabled")
        private boolean qrEnabled = true;
        @SerializedName("enable_user_center")
        private boolean enableUserCenter;
        /**
         * Boxed so that a missing key stays null and reaches InitData as null, apart from an
         * explicit false.
         */
        @SerializedName("push_enable")
        private Boolean pushEnable;
        @SerializedName("notification_enable")
        private Boolean notificationEnable;
        /**
         * Also true unless the answer says otherwise.
         */
        @SerializedName("disable_ysdk_guard")
        private boolean disableYSDKGuard = true;
        @SerializedName("announce_url")
        private String announceUrl;
        @SerializedName("enable_announce_pic_popup")
        private boolean enableAnnouncePicPopup;
        @SerializedName("push_alias_type")
        private int pushAliasType;

        public String getAnnounceUrl() {
            return announceUrl;
        }

        public boolean isEnableAnnouncePicPopup() {
            return enableAnnouncePicPopup;
        }

        public int getPushAliasType() {
            return pushAliasType;
        }

        /**
         * Carries protocol, the QR and user-center flags, the two push flags and the guard flag
         * into InitData; announceUrl, the picture popup flag and pushAliasType are read only
         * through their getters.
         */
        public InitData toInitData() {
            InitData initData = new InitData();
            initData.setProtocol(protocol);
            initData.setQrEnabled(qrEnabled);
            initData.setEnableUserCenter(enableUserCenter);
            initData.setJPushEnable(pushEnable);
            initData.setNotificationEnable(notificationEnable);
            initData.setDisableYSDKGuard(disableYSDKGuard);
            return initData;
        }
    }

    /**
     * Answer of the check before entering the game (anti-addiction).
     */
    public static class BeforeVerifyEntity {
        /**
         * Each flag stays false when its key is absent.
         */
        @SerializedName("realname")
        private boolean realname;
        @SerializedName("guardian")
        private boolean guardian;
        @SerializedName("heartbeat")
        private boolean heartbeat;

        public boolean isRealname() {
            return realname;
        }

        public boolean isGuardian() {
            return guardian;
        }

        public boolean isHeartbeat() {
            return heartbeat;
        }
    }

    /**
     * The older shape of the before-verify answer, which names its flags with an "is_" prefix.
     */
    public static class BeforeVerifyOld {
        /**
         * Same flags and getters as BeforeVerifyEntity under the is_ keys, so either answer can be
         * read the same way once parsed.
         */
        @SerializedName("is_realname")
        private boolean realname;
        @SerializedName("is_guardian")
        private boolean guardian;
        @SerializedName("is_heartbeat")
        private boolean heartbeat;

        public boolean isRealname() {
            return realname;
        }

        public boolean isGuardian() {
            return guardian;
        }

        public boolean isHeartbeat() {
            return heartbeat;
        }
    }

    /**
     * Red points of the account's pages, handed to the game as they come.
     */
    public static class RedPointListEntity {
        /**
         * Starts as an empty list, so an answer without infos gives an empty list, not null.
         */
        @SerializedName("infos")
        private List<RedPointEntity> infos = new ArrayList<>();

        public List<RedPointEntity> getInfos() {
            return infos;
        }
    }

    /**
     * One red point: its type string and whether it is shown.
     */
    public static class RedPointEntity {
        @SerializedName("red_point_type")
        private String redPointType;
        @SerializedName("display")
        private boolean display;

        public String getRedPointType() {
            return redPointType;
        }

        public boolean isDisplay() {
            return display;
        }
    }

    /**
     * An order that the combo server created for a pay.
     */
    public static class CreateOrderEntity {
        @SerializedName("order_no")
        private String orderNo;
        @SerializedName("amount")
        private double amount;
        @SerializedName("foreign_serial")
        private String foreignSerial;
        @SerializedName("encode_order")
        private String encodeOrder;

        public String getOrderNo() {
            return orderNo;
        }

        public double getAmount() {
            return amount;
        }

        public String getForeignSerial() {
            return foreignSerial;
        }

        public String getEncodeOrder() {
            return encodeOrder;
        }
    }

    /**
     * The price tiers of a currency.
     */
    public static class PriceTierListEntity {
        /**
         * Empty by default, as are all four lists in this file, so a missing tiers key leaves no
         * null list.
         */
        @SerializedName("tiers")
        private List<PriceTierTEntity> tiers = new ArrayList<>();

        public List<PriceTierTEntity> getTiers() {
            return tiers;
        }
    }

    /**
     * The price tiers of a country and currency, with the version they were listed under.
     */
    public static class PriceTierListV2Entity {
        /**
         * Version string of this tier list, the same kind of value that SuggestCurrencyEntity
         * returns.
         */
        @SerializedName("tier_version")
        private String tierVersion;
        @SerializedName("tiers")
        private List<PriceTierTEntity> tiers = new ArrayList<>();

        public String getTierVersion() {
            return tierVersion;
        }

        public List<PriceTierTEntity> getTiers() {
            return tiers;
        }
    }

    /**
     * One tier and its prices.
     */
    public static class PriceTierTEntity {
        @SerializedName("tier_id")
        private String tierId;
        /**
         * Each entry carries its own country and currency alongside the price.
         */
        @SerializedName("t_price")
        private List<PriceTierEntity> tPrice = new ArrayList<>();

        public String getTierId() {
            return tierId;
        }

        public List<PriceTierEntity> gettPrice() {
            return tPrice;
        }
    }

    /**
     * A price in hundredths of the currency.
     */
    public static class PriceTierEntity {
        /**
         * Kept as a string in hundredths: "64800" stands for 648.00 in the entry's currency, so
         * callers parse and scale it themselves.
         */
        @SerializedName("price")
        private String price;
        @SerializedName("symbol")
        private String symbol;
        @SerializedName("country")
        private String country;
        @SerializedName("currency")
        private String currency;

        public String getPrice() {
            return price;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getCountry() {
            return country;
        }

        public String getCurrency() {
            return currency;
        }
    }

    /**
     * The tier version that the server suggests for the player's currency.
     */
    public static class SuggestCurrencyEntity {
        /**
         * Null when the answer has no tier_version.
         */
        @SerializedName("tier_version")
        private String tierVersion;

        public String getTierVersion() {
            return tierVersion;
        }
    }
}
