/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An answer: HTTP status, content type and body. */
final class Reply {

    static final String JSON = "application/json;charset=UTF-8";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** BaseResponse's shape, code 200: {code:200, message:"成功", data}. */
    static Reply ok(Object data) {
        return api(200, "成功", data);
    }

    /** BaseResponse's shape with a failure code; {@code data} may be null (then left out). */
    static Reply fail(int code, String message, Object data) {
        return api(code, message, data);
    }

    /** Any JSON body as it is (for services whose answers are not BaseResponse-shaped). */
    static Reply json(Object body) {
        return new Reply(200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static Reply notFound(String path) {
        return new Reply(404, "text/plain;charset=UTF-8",
                ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
    }

    static Reply serverError(Exception e) {
        Reply reply = api(500, "服务器内部错误: " + e, null);
        return new Reply(500, reply.contentType, reply.body);
    }

    private static Reply api(int code, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return json(answer);
    }
}
