/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/** The accounts, keyed by mobile, and the tokens signed in to them. Kept while the server runs. */
final class Accounts {

    /** One user. Areas add the fields they keep (nickname, photo, ...). */
    static final class Account {
        final String mobile;
        /** The bound provident-fund account number, null while none is bound. */
        String prfNo;

        Account(String mobile) {
            this.mobile = mobile;
        }
    }

    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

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

    private String issue(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        byToken.put(token, account);
        return token;
    }
}
