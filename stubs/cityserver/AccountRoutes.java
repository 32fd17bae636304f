/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes for login, the personal centre, feedback, about us and logout. Their data is in
 * account.json; the accounts, codes and feedback are kept in {@link Accounts}. The app sends
 * its text fields (nickname, feedback) URL-encoded once more inside the form: they are decoded
 * twice.
 */
final class AccountRoutes implements Routes {

    /** account.json. */
    static final class AccountData {
        /** The codes a user may enter. */
        List<InvitationCode> invitationCodes;
        /** The types a feedback may have: the app's type chips. */
        List<String> feedbackTypes;
        List<DataSupport> dataSupports;
    }

    /** An invitation code, with who hands it out. */
    static final class InvitationCode {
        String code;
        String issuer;
    }

    /** A body whose data the app shows. */
    static final class DataSupport {
        String name;
        String description;
        int orders;
    }

    private static final String MOBILE = "1\\d{10}";
    private static final int NICKNAME_MIN = 2;
    private static final int NICKNAME_MAX = 12;
    private static final int FEEDBACK_MAX = 140;

    @Override
    public void register(RouteTable table) {
        table.app("getCode", this::getCode);
        table.app("login", this::login);
        table.app("user/personalCenter", this::personalCenter);
        table.app("user/changeUserMessage", this::changeUserMessage);
        table.app("user/changeInvitationCode", this::changeInvitationCode);
        table.app("user/addUserFeedback", this::addUserFeedback);
        table.app("findDataSupports", this::findDataSupports);
        table.app("user/logout", this::logout);
    }

    /** mobile → a new SMS code for it, printed where a run can read it (it stands in for the SMS). */
    private Object getCode(Map<String, String> params, Exchange info) {
        String mobile = mobile(params.get("mobile"));
        String code = info.accounts().issueCode(mobile);
        System.out.println("SMS code for " + mobile + ": " + code);
        return null;
    }

    /** mobile, code → data{token}, when code is the one last issued for the mobile. */
    private Object login(Map<String, String> params, Exchange info) {
        String mobile = mobile(params.get("mobile"));
        String token = info.accounts().signInWithCode(mobile, params.get("code"));
        if (token == null) {
            throw ApiException.badRequest("验证码错误或已过期");
        }
        return Map.of("token", token);
    }

    /** token → data{mobile, nickname, invitationCode, prfNo, photo}; "" for what is not set. */
    private Object personalCenter(Map<String, String> params, Exchange info) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        Map<String, String> data = new LinkedHashMap<>();
        synchronized (info.accounts()) {
            data.put("mobile", account.mobile);
            data.put("nickname", orEmpty(account.nickname));
            data.put("invitationCode", orEmpty(account.invitationCode));
            data.put("prfNo", orEmpty(account.prfNo));
            data.put("photo", account.photoPath == null ? "" : FileRoutes.uploadUrl(info, account.photoPath));
        }
        return data;
    }

    /** token, nickname (2–12 characters) and/or photoPath (an upload's filePath); an empty one is left as it is. */
    private Object changeUserMessage(Map<String, String> params, Exchange info) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        String nickname = decoded(params.get("nickname")).trim();
        String photoPath = orEmpty(params.get("photoPath")).trim();
        if (nickname.isEmpty() && photoPath.isEmpty()) {
            throw ApiException.badRequest("没有要修改的内容");
        }
        int length = nickname.codePointCount(0, nickname.length());
        if (!nickname.isEmpty() && (length < NICKNAME_MIN || length > NICKNAME_MAX)) {
            throw ApiException.badRequest("昵称为" + NICKNAME_MIN + "到" + NICKNAME_MAX + "个字");
        }
        if (!photoPath.isEmpty() && !photoPath.startsWith(FileRoutes.UPLOADS)) {
            throw ApiException.badRequest("头像不是上传的图片");
        }
        synchronized (info.accounts()) {
            if (!nickname.isEmpty()) {
                account.nickname = nickname;
            }
            if (!photoPath.isEmpty()) {
                account.photoPath = photoPath;
            }
        }
        return null;
    }

    /** token, invitationCode: one of account.json's codes. */
    private Object changeInvitationCode(Map<String, String> params, Exchange info) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        String code = decoded(params.get("invitationCode")).trim();
        if (code.isEmpty()) {
            throw ApiException.badRequest("请输入邀请码");
        }
        if (data(info).invitationCodes.stream().noneMatch(known -> known.code.equals(code))) {
            throw ApiException.badRequest("邀请码不存在");
        }
        synchronized (info.accounts()) {
            account.invitationCode = code;
        }
        return null;
    }

    /** token, type (one of account.json's feedbackTypes), content (1–140), mobile (empty or 11 digits), title, mobileModel, appVersion. */
    private Object addUserFeedback(Map<String, String> params, Exchange info) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        String type = decoded(params.get("type"));
        if (!data(info).feedbackTypes.contains(type)) {
            throw ApiException.badRequest("请选择反馈类型");
        }
        String content = decoded(params.get("content")).trim();
        if (content.isEmpty() || content.codePointCount(0, content.length()) > FEEDBACK_MAX) {
            throw ApiException.badRequest("反馈内容为1到" + FEEDBACK_MAX + "个字");
        }
        String mobile = orEmpty(params.get("mobile")).trim();
        if (!mobile.isEmpty() && !mobile.matches(MOBILE)) {
            throw ApiException.badRequest("请输入正确的手机号码");
        }
        Accounts.Feedback feedback = new Accounts.Feedback(type, decoded(params.get("title")), content, mobile,
                decoded(params.get("mobileModel")), orEmpty(params.get("appVersion")), System.currentTimeMillis());
        synchronized (info.accounts()) {
            account.feedback.add(feedback);
        }
        return null;
    }

    /** → data{dataSupportList[{name, description, orders}]} by orders. */
    private Object findDataSupports(Map<String, String> params, Exchange info) {
        List<DataSupport> supports = new ArrayList<>(data(info).dataSupports);
        supports.sort(Comparator.comparingInt(support -> support.orders));
        return Map.of("dataSupportList", supports);
    }

    /** token → ends its sign-in. */
    private Object logout(Map<String, String> params, Exchange info) {
        if (!info.accounts().signOut(params.get("token"))) {
            throw new ApiException(ApiException.BAD_TOKEN, "登录已失效，请重新登录");
        }
        return null;
    }

    private static AccountData data(Exchange info) {
        return info.data().get("account", AccountData.class);
    }

    private static String mobile(String mobile) {
        String trimmed = orEmpty(mobile).trim();
        if (!trimmed.matches(MOBILE)) {
            throw ApiException.badRequest("请输入正确的手机号");
        }
        return trimmed;
    }

    private static String decoded(String text) {
        try {
            return URLDecoder.decode(orEmpty(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return orEmpty(text);
        }
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
