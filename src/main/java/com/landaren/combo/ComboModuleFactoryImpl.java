/*
 * Supplies two registries that map module keys to fully qualified class names held as strings: one
 * names the module implementation classes and the other names their nested dispatcher classes.
 * Each method builds and returns a new map on every call and keeps no state. The class loads
 * nothing itself, so a misspelled class name only shows up when a caller resolves it. The two maps
 * share their keys, so a caller can pair a module with its dispatcher by key.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

/**
 * Maps each module name to the class name that implements it, as plain strings.
 */
public class ComboModuleFactoryImpl implements IComboModuleFactory {
    /**
     * The constructor takes no arguments and sets nothing, since both loaders build their maps
     * fresh on each call.
     */
    public ComboModuleFactoryImpl() {
    }

    /**
     * Returns a raw HashMap, so callers see Object keys and values and must cast them to String.
     * Because a new map is allocated on each call, a caller that edits the result does not change
     * what the next call returns.
     */
    @Override
    public HashMap loadComboModules() {
        // HashMap keeps no insertion order, so the order of these puts carries no meaning.
        HashMap nameMap = new HashMap<String, String>();
        // Keys here must match the keys in loadDispatchers; "oaid" and "ad" are the module keys with
        // no dispatcher entry.
        nameMap.put("launch","com.torvinor.framework.LaunchModule");
nameMap.put("pay","com.torvinor.module.pay.platform.PayPlatformModule");
nameMap.put("apm-crash","com.landaren.combo.apm.crash.APMCrashPluginModule");
nameMap.put("user_agreement","com.torvinor.module.ua.UAModule");
nameMap.put("web","com.landaRen.sdk.WebViewModule");
nameMap.put("apm-gamelog","com.landaren.combo.apm.gamelog.APMGameLogModule");
nameMap.put("ui","com.landaren.combo.plugin.ui.ReplaceableUIModule");
nameMap.put("hotfix","com.torvinor.hotfix.HotfixModule");
nameMap.put("oaid","com.landaren.oaidkit.OAIDModule");
nameMap.put("report","com.torvinor.framework.module.report.ReportModule");
nameMap.put("passport","com.torvinor.module.passport.platform.PassportPlatformModule");
nameMap.put("font-server","com.torvinor.support.localhttp.FontServerModule");
nameMap.put("share","com.torvinor.module.share.sora.ShareModule");
nameMap.put("hoyolink","com.torvinor.module.hoyolink.HoYoLinkModule");
nameMap.put("apm","com.landaren.combo.module.apm.AstrolabeModule");
nameMap.put("push","com.torvinor.module.push.impl.JPushPush");
nameMap.put("info","com.torvinor.framework.module.info.InfoModule");
nameMap.put("login","com.landaren.combo.account.AccountModule");
nameMap.put("download","com.torvinor.module.download.DownloadModule");
nameMap.put("attribution","com.landaren.combo.attribution.AttributionModule");
// Here "all" is an ordinary key mapped to a module class, and nothing in this map treats it
// specially.
nameMap.put("all","com.torvinor.framework.DispatchModule");
nameMap.put("h5log","com.torvinor.framework.module.log.LogModule");
nameMap.put("notice","com.torvinor.module.notice.NoticeModule");
// The map ends with 24 entries. HashMap.put replaces an existing value, so a repeated key would
// silently drop the earlier entry and shrink that count.
nameMap.put("ad","com.landaren.combo.ad.AdReportModule");
        return nameMap;
    }

    /**
     * Like loadComboModules, this builds a new raw map on each call. It holds 22 entries, one for
     * every module key except "oaid" and "ad", so HashMap.get on either of those two returns null.
     */
    @Override
    public HashMap loadDispatchers() {
        // Each value names the nested Dispatcher class of the matching module. The "$" separator
        // is the binary name that Class.forName expects, so writing a "." there would not resolve
        // the class.
        HashMap nameMap = new HashMap<String, String>();
        nameMap.put("notice","com.torvinor.module.notice.NoticeModule$Dispatcher");
nameMap.put("download","com.torvinor.module.download.DownloadModule$Dispatcher");
nameMap.put("ui","com.landaren.combo.plugin.ui.ReplaceableUIModule$Dispatcher");
nameMap.put("apm","com.landaren.combo.module.apm.AstrolabeModule$Dispatcher");
nameMap.put("report","com.torvinor.framework.module.report.ReportModule$Dispatcher");
nameMap.put("login","com.landaren.combo.account.AccountModule$Dispatcher");
nameMap.put("passport","com.torvinor.module.passport.platform.PassportPlatformModule$Dispatcher");
nameMap.put("h5log","com.torvinor.framework.module.log.LogModule$Dispatcher");
nameMap.put("apm-gamelog","com.landaren.combo.apm.gamelog.APMGameLogModule$Dispatcher");
nameMap.put("share","com.torvinor.module.share.sora.ShareModule$Dispatcher");
nameMap.put("pay","com.torvinor.module.pay.platform.PayPlatformModule$Dispatcher");
nameMap.put("apm-crash","com.landaren.combo.apm.crash.APMCrashPluginModule$Dispatcher");
nameMap.put("hoyolink","com.torvinor.module.hoyolink.HoYoLinkModule$Dispatcher");
nameMap.put("attribution","com.landaren.combo.attribution.AttributionModule$Dispatcher");
nameMap.put("web","com.landaRen.sdk.WebViewModule$Dispatcher");
nameMap.put("launch","com.torvinor.framework.LaunchModule$Dispatcher");
nameMap.put("user_agreement","com.torvinor.module.ua.UAModule$Dispatcher");
nameMap.put("info","com.torvinor.framework.module.info.InfoModule$Dispatcher");
nameMap.put("font-server","com.torvinor.support.localhttp.FontServerModule$Dispatcher");
nameMap.put("hotfix","com.torvinor.hotfix.HotfixModule$Dispatcher");
nameMap.put("all","com.torvinor.framework.DispatchModule$Dispatcher");
// Each value is its module's class name from loadComboModules plus "$Dispatcher". For example, key
// "push" gives the module class ending in JPushPush and the dispatcher ending in
// JPushPush$Dispatcher. Following that pattern when adding a module keeps the two maps aligned.
nameMap.put("push","com.torvinor.module.push.impl.JPushPush$Dispatcher");
        return nameMap;
    }

}
