/*
 * Keeps an in-memory registry of accounts pushed in by remote logins, keyed by openId, plus a map
 * from client package name to that package's account openId. init must run before onRemoteLogin,
 * because that method reads the stored Context. The single instance is shared process-wide through
 * getInstance.
 */
package com.vivo.sdkplugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class AccountManager {
	private static AccountManager instance = null;

	private Context context;
	private HashMap<String, String> pkgToUuid;
	private HashMap<String, RemoteAccount> accountsByUuid;
	private String currentAccountId;
	
	private AccountManager() {
		pkgToUuid = new HashMap<String, String>();
		accountsByUuid = new HashMap<String, RemoteAccount>();
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}

		return instance;
	}

	public void init(Context context) {
		if (this.context != null) {
			return;
		}

		// The application context is kept so the stored reference does not hold onto a caller's
		// Activity; later init calls are ignored.
		this.context = context.getApplicationContext();
	}

	public void onRemoteLogin(String clientPkg, RemoteAccount account, RemoteAccount parentAccount) {
		LOG.i("UnionAccountManager", "sdk receive remote login，cliPkg = " + clientPkg + ", current = " + context.getPackageName());
		
		// context仅支持当前游戏
		if (context.getPackageName().equals(clientPkg)) {
			synchronized (accountsByUuid) {
				// The parent is stored in the same map under its own openId, which is what
				// AccountInfo.getEffective* look up through parentOpenId.
				accountsByUuid.put(account.getOpenId(), account);
				
				if (parentAccount != null) {
					accountsByUuid.put(parentAccount.getOpenId(), parentAccount);
				}
			}
			
			pkgToUuid.put(clientPkg, account.getOpenId());
		}
	}
	
	public RemoteAccount getAccountByPkg(String pkgName) {
		if (TextUtils.isEmpty(pkgName) || pkgToUuid.size() <= 0) {
			return null;
		}
		
		String uuid = pkgToUuid.get(pkgName);
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		
		return accountsByUuid.get(uuid);
	}
	
	/**
	 * The flag is not read. Only the package mapping is dropped, so the account stays reachable
	 * through getAccountByUuid.
	 */
	public void removePackage(String pkg, int flag) {
		pkgToUuid.remove(pkg);
	}
	
	public RemoteAccount getAccountByUuid(String uuid) {
		return accountsByUuid.get(uuid);
	}

	public String getCurrentAccountId() {
		return currentAccountId;
	}

	public void setCurrentAccountId(String uuid) {
		this.currentAccountId = uuid;
	}
}
