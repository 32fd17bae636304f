/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app's start: the token refresh with the current release, and the start pages. */
final class StartRoutes implements Routes {

    /** data.json "release": the app's current release; apk is a path on this server or a URL. */
    static final class Release {
        String versionCode;
        String versionName;
        String apk;
    }

    /** data.json "startpages": one start page; state "1" is shown, any other is withdrawn. */
    static final class StartPage {
        String id;
        String image;
        String description;
        String state;
        int orders;
    }

    private static final String SHOWN = "1";

    @Override
    public void register(RouteTable table) {
        table.app("user/getNewToken", this::getNewToken);
        table.app("findStartpage", this::findStartpage);
    }

    /**
     * token → data{newToken, prfNo, apkLink, versionCode, versionName}. A known token is replaced
     * by a new one; an unknown or empty one is answered with code 401, and data then still
     * carries the release (the app stores it when it clears its login).
     */
    private Object getNewToken(Map<String, String> params, Exchange info) {
        Release release = info.data().get("release", Release.class);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("apkLink", info.url(release.apk));
        data.put("versionCode", release.versionCode);
        data.put("versionName", release.versionName);

        String newToken = info.accounts().renew(params.get("token"));
        if (newToken == null) {
            return Reply.fail(ApiException.BAD_TOKEN, "登录已失效，请重新登录", data);
        }
        Accounts.Account account = info.accounts().byToken(newToken);
        data.put("newToken", newToken);
        data.put("prfNo", account.prfNo == null ? "" : account.prfNo);
        return data;
    }

    /** → data{startpageList[{image, description, state, id, orders}]}: shown pages by orders. */
    private Object findStartpage(Map<String, String> params, Exchange info) {
        List<StartPage> pages = info.data().get("startpages", new TypeToken<List<StartPage>>() { }.getType());
        List<StartPage> shown = new ArrayList<>();
        for (StartPage page : pages) {
            if (SHOWN.equals(page.state)) {
                page.image = info.url(page.image);
                shown.add(page);
            }
        }
        shown.sort(Comparator.comparingInt(page -> page.orders));
        return Map.of("startpageList", shown);
    }
}
