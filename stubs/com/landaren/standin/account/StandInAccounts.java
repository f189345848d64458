// Stands in for the account store behind the passport and combo servers: a small user table, the
// sessions (tokens) that a login opens, and the login SDK's guests, shared by PassportStandIn,
// ComboStandIn, UserPlatformStandIn and GuestStandIn.
package com.landaren.standin.account;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAccounts {

    /** One user of the table. */
    public static final class User {
        public final int aid;
        public final String mid;
        public final String accountName;
        public final String password;
        // a bind (UserPlatformStandIn) writes these
        public volatile String areaCode;
        public volatile String mobile;
        public volatile String email;
        public volatile boolean realName;

        User(int aid, String mid, String accountName, String password, String areaCode, String mobile,
             String email, boolean realName) {
            this.aid = aid;
            this.mid = mid;
            this.accountName = accountName;
            this.password = password;
            this.areaCode = areaCode;
            this.mobile = mobile;
            this.email = email;
            this.realName = realName;
        }
    }

    // a guest who binds a phone joins the table (addUser)
    private static final List<User> USERS = new CopyOnWriteArrayList<>(new ArrayList<User>() {{
        add(new User(100001, "mid100001", "player1", "secret1", "+86", "13800000001", "player1@mail.example", true));
        add(new User(100002, "mid100002", "player2", "secret2", "+86", "13800000002", "", false));
        add(new User(100003, "mid100003", "player3", "secret3", "", "", "", false));
        // the passport checks these after the password (LoginChecksStandIn): player4's deletion was asked
        // for and it must be real-named, player5 needs a face check, player6 must give its real name again
        add(new User(100004, "mid100004", "player4", "secret4", "+86", "13800000004", "", false));
        add(new User(100005, "mid100005", "player5", "secret5", "+86", "13800000005", "", true));
        add(new User(100006, "mid100006", "player6", "secret6", "+86", "13800000006", "", true));
    }});
    // guest token -> guest id, for the guests that have not bound a phone yet
    private static final Map<String, String> GUESTS = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    // token -> mid, for the tokens that logins handed out and logouts have not ended
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    // "areaCode mobile" -> the SMS code last sent there
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();

    private StandInAccounts() {
    }

    public static List<User> users() {
        return Collections.unmodifiableList(USERS);
    }

    /** A new user whose account is the phone (no password): a guest who bound it. */
    public static User addUser(String areaCode, String mobile) {
        int aid = 100001 + USERS.size();
        User user = new User(aid, "mid" + aid, mobile, "", areaCode, mobile, "", false);
        USERS.add(user);
        return user;
    }

    /** A guest for a device: the same device gets the same guest id, with a new token. */
    public static String[] openGuest(String device) {
        String guestId = String.valueOf(900000 + Math.floorMod(device.hashCode(), 100000));
        String token = "guest_" + Long.toHexString(RANDOM.nextLong());
        GUESTS.put(token, guestId);
        return new String[] {guestId, token};
    }

    /** The guest id of a guest token, or null. */
    public static String guest(String token) {
        return token == null ? null : GUESTS.get(token);
    }

    /** The guest's token ends once he bound a phone. */
    public static void endGuest(String token) {
        GUESTS.remove(token);
    }

    /** The user whose account name, mobile or email is name, if the password matches. */
    public static User checkPassword(String name, String password) {
        for (User user : USERS) {
            if (name != null && (name.equals(user.accountName) || name.equals(user.mobile) || name.equals(user.email))) {
                // an account made by a guest's phone bind has no password: it logs in by SMS code
                return !user.password.isEmpty() && user.password.equals(password) ? user : null;
            }
        }
        return null;
    }

    public static User byMobile(String areaCode, String mobile) {
        for (User user : USERS) {
            if (!user.mobile.isEmpty() && user.mobile.equals(mobile) && user.areaCode.equals(areaCode)) {
                return user;
            }
        }
        return null;
    }

    public static User byMid(String mid) {
        for (User user : USERS) {
            if (user.mid.equals(mid)) {
                return user;
            }
        }
        return null;
    }

    public static User byAid(String aid) {
        for (User user : USERS) {
            if (String.valueOf(user.aid).equals(aid)) {
                return user;
            }
        }
        return null;
    }

    /** A new code for that phone; it replaces the one sent before. */
    public static String sendCaptcha(String areaCode, String mobile) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CAPTCHAS.put(areaCode + " " + mobile, code);
        return code;
    }

    /** The code last sent to that phone (what the player reads on the phone), or null. */
    public static String lastCaptcha(String areaCode, String mobile) {
        return CAPTCHAS.get(areaCode + " " + mobile);
    }

    /** True once for the right code: a code is used up by the login it lets in. */
    public static boolean useCaptcha(String areaCode, String mobile, String code) {
        return code != null && CAPTCHAS.remove(areaCode + " " + mobile, code);
    }

    public static String openSession(User user, String kind) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder(kind).append('_');
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        SESSIONS.put(token.toString(), user.mid);
        return token.toString();
    }

    /** The user whose session the token is, or null for an unknown or ended token. */
    public static User session(String token) {
        String mid = token == null ? null : SESSIONS.get(token);
        return mid == null ? null : byMid(mid);
    }

    public static void closeSession(String token) {
        if (token != null) {
            SESSIONS.remove(token);
        }
    }
}
