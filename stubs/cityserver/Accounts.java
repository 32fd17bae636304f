/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * The accounts, keyed by mobile, the tokens signed in to them and the SMS codes issued for
 * signing in. Kept while the server runs.
 */
final class Accounts {

    /** How long an SMS code is accepted. */
    static final long CODE_LIFETIME_MILLIS = 5 * 60 * 1000;

    /** One user. Areas add the fields they keep (nickname, photo, ...). */
    static final class Account {
        final String mobile;
        /** The bound provident-fund account number, null while none is bound. */
        String prfNo;
        /** Null while none is set. */
        String nickname;
        /** The uploaded avatar's filePath (see FileRoutes), null while none is set. */
        String photoPath;
        /** The invitation code the user entered, null while none. */
        String invitationCode;
        /** The feedback the user sent, oldest first. */
        final List<Feedback> feedback = new ArrayList<>();

        Account(String mobile) {
            this.mobile = mobile;
        }
    }

    /** One feedback message (user/addUserFeedback). */
    record Feedback(String type, String title, String content, String mobile, String mobileModel,
            String appVersion, long time) {
    }

    private record SmsCode(String code, long expires) {
    }

    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Issues a new six-digit SMS code for this mobile; it replaces the one issued before. */
    synchronized String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new SmsCode(code, System.currentTimeMillis() + CODE_LIFETIME_MILLIS));
        return code;
    }

    /** The code last issued for this mobile while it is still accepted, else null. */
    synchronized String codeOf(String mobile) {
        SmsCode sms = codes.get(mobile);
        return sms == null || sms.expires() < System.currentTimeMillis() ? null : sms.code();
    }

    /**
     * Signs in with an SMS code: when it is the code issued for this mobile and still accepted,
     * the code is used up and a new token is returned; otherwise null.
     */
    synchronized String signInWithCode(String mobile, String code) {
        String issued = codeOf(mobile);
        if (issued == null || !issued.equals(code)) {
            return null;
        }
        codes.remove(mobile);
        return signIn(mobile);
    }

    /** The account of this mobile, created when new. */
    synchronized Account account(String mobile) {
        return byMobile.computeIfAbsent(mobile, Account::new);
    }

    /** Creates the account when new and returns a new token for it. */
    synchronized String signIn(String mobile) {
        return issue(account(mobile));
    }

    /** The account a token is signed in to, or null for an unknown or empty token. */
    synchronized Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** Like {@link #byToken}, but an unknown token is answered with code 401. */
    Account require(String token) {
        Account account = byToken(token);
        if (account == null) {
            throw new ApiException(ApiException.BAD_TOKEN, "登录已失效，请重新登录");
        }
        return account;
    }

    /** Replaces a known token by a new one (the old one stops working); null if it is unknown. */
    synchronized String renew(String token) {
        Account account = byToken(token);
        if (account == null) {
            return null;
        }
        byToken.remove(token);
        return issue(account);
    }

    /** Ends a token's sign-in; it is no longer accepted. False if it was unknown. */
    synchronized boolean signOut(String token) {
        return token != null && byToken.remove(token) != null;
    }

    private String issue(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        byToken.put(token, account);
        return token;
    }
}
