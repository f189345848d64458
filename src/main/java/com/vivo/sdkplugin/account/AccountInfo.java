/*
 * Holds one account's identity, token and profile fields and converts them to and from a flat
 * string map. toMap and fromMap use the same key set, including the capitalised "PhoneNum" and
 * lower-case "opentoken", so a map written by one can be read back by the other. The question list
 * is packed into a single "%;"-joined value for the map. The two getEffective methods look up the
 * parent account through the AccountManager singleton when parentOpenId is set, so they depend on
 * that manager already holding the parent.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class AccountInfo {
	protected String nickName;
	protected String userName;
	protected String uuid;
	protected String userId;
	protected String authToken;
	protected String openId;
	protected String parentOpenId;
	protected String openToken;
	protected String sk;
	protected String pwd;
	protected String email;
	protected String phoneNum;
	protected ArrayList<String> questions;

	public AccountInfo() {
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}

	/**
	 * An empty sk is ignored rather than stored, so an existing value cannot be cleared through
	 * this setter.
	 */
	public void setSk(String sk) {
		if (TextUtils.isEmpty(sk)) {
			return;
		}
		this.sk = sk;
	}

	public void setParentOpenId(String parentOpenId) {
		this.parentOpenId = parentOpenId;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setQuestions(ArrayList<String> questions) {
		this.questions = questions;
	}

	public String getParentOpenId() {
		return parentOpenId;
	}

	public String getOpenToken() {
		return openToken;
	}

	/**
	 * Only non-empty fields are written, so keys already in dest are kept when the matching field
	 * is null or empty.
	 */
	protected void toMap(Map<String, String> dest) {
		if (!TextUtils.isEmpty(openId)) {
			dest.put("openId", openId);
		}

		if (!TextUtils.isEmpty(parentOpenId)) {
			dest.put("parentOpenId", parentOpenId);
		}

		if (!TextUtils.isEmpty(uuid)) {
			dest.put("uuid", uuid);
		}

		if (!TextUtils.isEmpty(userId)) {
			dest.put("userId", userId);
		}

		if (!TextUtils.isEmpty(authToken)) {
			dest.put("authToken", authToken);
		}

		if (!TextUtils.isEmpty(sk)) {
			dest.put("sk", sk);
		}

		if (!TextUtils.isEmpty(userName)) {
			dest.put("userName", userName);
		}

		if (!TextUtils.isEmpty(pwd)) {
			dest.put("pwd", pwd);
		}

		if (!TextUtils.isEmpty(nickName)) {
			dest.put("nickName", nickName);
		}

		if (!TextUtils.isEmpty(phoneNum)) {
			dest.put("PhoneNum", phoneNum);
		}

		if (!TextUtils.isEmpty(email)) {
			dest.put("email", email);
		}

		// Questions go out as one string; an empty list or a list of only empty entries yields ""
		// or null and no key is written.
		String qstStr = joinQuestions(questions);
		if (!TextUtils.isEmpty(qstStr)) {
			dest.put("questions", qstStr);
		}

		if (!TextUtils.isEmpty(openToken)) {
			dest.put("opentoken", openToken);
		}

	}

	/**
	 * Does nothing when src is null or empty; otherwise dest must be non-null. Empty values never
	 * overwrite fields already set on dest.
	 */
	public static void fromMap(Map<String, String> src, AccountInfo dest) {
		if (src != null && src.size() > 0) {
			String value = src.get("openId");
			if (!TextUtils.isEmpty(value)) {
				dest.setOpenId(value);
			}

			value = src.get("parentOpenId");
			if (!TextUtils.isEmpty(value)) {
				dest.setParentOpenId(value);
			}

			value = src.get("uuid");
			if (!TextUtils.isEmpty(value)) {
				dest.setUuid(value);
			}

			value = src.get("userId");
			if (!TextUtils.isEmpty(value)) {
				dest.setUserId(value);
			}

			value = src.get("authToken");
			if (!TextUtils.isEmpty(value)) {
				dest.setAuthToken(value);
			}

			value = src.get("sk");
			if (!TextUtils.isEmpty(value)) {
				dest.setSk(value);
			}

			value = src.get("userName");
			if (!TextUtils.isEmpty(value)) {
				dest.setUserName(value);
			}

			value = src.get("pwd");
			if (!TextUtils.isEmpty(value)) {
				dest.setPwd(value);
			}

			value = src.get("nickName");
			if (!TextUtils.isEmpty(value)) {
				dest.setNickName(value);
			}

			value = src.get("PhoneNum");
			if (!TextUtils.isEmpty(value)) {
				dest.setPhoneNum(value);
			}

			value = src.get("email");
			if (!TextUtils.isEmpty(value)) {
				dest.setEmail(value);
			}

			value = src.get("questions");
			if (!TextUtils.isEmpty(value)) {
				// The split drops empty pieces, so a value such as "%;" gives an empty list and
				// the questions field is left as it was.
				ArrayList<String> qstArray = splitQuestions(value);
				if (qstArray != null && qstArray.size() > 0) {
					dest.setQuestions(qstArray);
				}
			}

			value = src.get("opentoken");
			if (!TextUtils.isEmpty(value)) {
				dest.setOpenToken(value);
			}
		}
	}

	/**
	 * Each non-empty entry is followed by "%;", so ["a", "", "b"] becomes "a%;b%;". Entries that
	 * contain "%;" themselves will not split back into the same list.
	 */
	private static String joinQuestions(ArrayList<String> questions) {
		String str = null;
		if (questions != null && questions.size() > 0) {
			StringBuilder surveykey = new StringBuilder();
			for (String qst : questions) {
				if (TextUtils.isEmpty(qst)) {
					continue;
				}

				surveykey.append(qst);
				surveykey.append("%;"); // 使用%;分割不同的问答
			}

			str = surveykey.toString();
			surveykey = null;
		}

		return str;
	}

	/**
	 * String.split drops the trailing empty piece, so "a%;b%;" gives ["a", "b"]. Empty pieces from
	 * doubled separators are skipped too.
	 */
	private static ArrayList<String> splitQuestions(String quesions) {
		if (TextUtils.isEmpty(quesions)) {
			return null;
		}

		ArrayList<String> qstList = new ArrayList<String>();
		String[] qstArray = quesions.split("%;");
		if (qstArray != null && qstArray.length > 0) {
			for (String qst : qstArray) {
				if (!TextUtils.isEmpty(qst)) {
					qstList.add(qst);
				}
			}

		}

		return qstList;
	}

	/**
	 * Follows parentOpenId up the chain recursively and returns the top-most resolvable account's
	 * userName, even if that name is null. It falls back to this account's own name when the
	 * parent is not registered.
	 */
	public String getEffectiveUserName() {
		if (!TextUtils.isEmpty(parentOpenId)) {
			AccountManager manager = AccountManager.getInstance();
			// The manager stores accounts under their openId, so parentOpenId is passed here as
			// the lookup key.
			AccountInfo account = manager.getAccountByUuid(parentOpenId);
			if (account != null) {
				return account.getEffectiveUserName();
			}
		}

		return this.userName;
	}

	/**
	 * Unlike the user name, this looks only one level up. The parent's token wins only when it is
	 * non-empty; otherwise this account's own token is returned.
	 */
	public String getEffectiveAuthToken() {
		if (!TextUtils.isEmpty(parentOpenId)) {
			AccountManager manager = AccountManager.getInstance();
			AccountInfo account = manager.getAccountByUuid(parentOpenId);
			if (account != null) {
				String authToken = account.getAuthToken();
				if (!TextUtils.isEmpty(authToken)) {
					return authToken;
				}
			}
		}

		return authToken;
	}

}
