/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes for the interaction board (interaction.json): posts with their type, pictures, state and
 * the city's reply, comments, praises and reports. Posts, comments, praises and reports the users
 * add are kept while the server runs; the comments others make on a user's posts are that user's
 * messages, unread until the user lists them.
 */
final class InteractionRoutes implements Routes {

    static final class Data {
        List<Type> types;
        List<User> users;
        List<Post> posts;
        List<Comment> comments;
    }

    static final class Type {
        String id;
        String name;
    }

    /** A user of the seed data; others are shown by their masked mobile. */
    static final class User {
        String mobile;
        String nickname;
        String photo;
    }

    static final class Post {
        String feedbackId;
        String mobile;
        String typeId;
        String content;
        String address;
        /** Paths under /wcity/app/file/ (the upload's filePath, or image/... drawn by FileRoutes). */
        List<String> images;
        String dateTime;
        /** 待处理, 处理中 or 已处理. */
        String state;
        String govComment;
        /** Praises from before the data was taken. */
        int praises;
        final Set<String> praisedBy = new HashSet<>();
        final Set<String> reportedBy = new HashSet<>();
    }

    static final class Comment {
        String commentId;
        String feedbackId;
        String mobile;
        String content;
        String dateTime;
    }

    private static final int MAX_TEXT = 140;
    private static final int MAX_IMAGES = 3;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Newest first. */
    private final List<Post> posts = new ArrayList<>();
    /** Oldest first; a comment's id is its place in this list, counted from 1. */
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    /** Per mobile, the id of the newest message the user has listed. */
    private final Map<String, Integer> readUpTo = new HashMap<>();
    private List<Type> types;

    @Override
    public void register(RouteTable table) {
        table.app("hd/findFeedbackType", (params, info) -> state(info).types);
        table.app("hd/findAllFeedback", this::findAllFeedback);
        table.app("hd/findAllComment", this::findAllComment);
        table.app("user/hd/addPraise", this::addPraise);
        table.app("user/hd/addFeedbackComment", this::addFeedbackComment);
        table.app("user/hd/addInform", this::addInform);
        table.app("user/hd/addFeedback", this::addFeedback);
        table.app("user/hd/findMyFeedback", this::findMyFeedback);
        table.app("user/hd/findMyMessage", this::findMyMessage);
    }

    /** This area's state, taken from the data file on first use. */
    private synchronized InteractionRoutes state(Exchange info) {
        if (types == null) {
            Data data = info.data().get("interaction", Data.class);
            for (User user : data.users) {
                users.put(user.mobile, user);
            }
            for (int i = data.posts.size() - 1; i >= 0; i--) {
                posts.add(data.posts.get(i));
            }
            for (Comment comment : data.comments) {
                comment.commentId = String.valueOf(comments.size() + 1);
                comments.add(comment);
            }
            types = data.types;
        }
        return this;
    }

    /** token (optional), pageNo, pageSize → data{messageNum, feedbackList}: all posts, newest first. */
    private synchronized Object findAllFeedback(Map<String, String> params, Exchange info) {
        state(info);
        Accounts.Account account = info.accounts().byToken(params.get("token"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messageNum", String.valueOf(account == null ? 0 : unread(account.mobile)));
        data.put("feedbackList", shown(info, posts, params));
        return data;
    }

    /** token, pageNo, pageSize → the user's own posts with their state, newest first. */
    private synchronized Object findMyFeedback(Map<String, String> params, Exchange info) {
        String mobile = state(info).user(info, params);
        return shown(info, posts.stream().filter(post -> post.mobile.equals(mobile)).toList(), params);
    }

    /** feedbackId, pageNo, pageSize → the post with one page of its comments, newest first. */
    private synchronized Object findAllComment(Map<String, String> params, Exchange info) {
        Post post = state(info).post(params);
        List<Map<String, String>> page = new ArrayList<>();
        for (Comment comment : Paging.page(commentsOn(post), params.get("pageNo"), params.get("pageSize"))) {
            page.add(row(info, comment));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("feedbackId", post.feedbackId);
        data.put("nickname", nickname(post.mobile));
        data.put("content", post.content);
        data.put("dateTime", post.dateTime);
        data.put("images", post.images.stream().map(path -> fileUrl(info, path)).toList());
        data.put("comments", page);
        return data;
    }

    /** token, pageNo, pageSize → the comments others made on the user's posts, newest first; read from now. */
    private synchronized Object findMyMessage(Map<String, String> params, Exchange info) {
        String mobile = state(info).user(info, params);
        List<Comment> messages = messagesOf(mobile);
        List<Map<String, String>> page = new ArrayList<>();
        for (Comment comment : Paging.page(messages, params.get("pageNo"), params.get("pageSize"))) {
            Map<String, String> row = row(info, comment);
            row.put("feedbackId", comment.feedbackId);
            row.put("feedbackContent", post(comment.feedbackId).content);
            page.add(row);
        }
        if (!messages.isEmpty()) {
            readUpTo.put(mobile, Integer.valueOf(messages.get(0).commentId));
        }
        return page;
    }

    /** token, feedbackId: one praise per user and post. */
    private synchronized Object addPraise(Map<String, String> params, Exchange info) {
        String mobile = state(info).user(info, params);
        if (!post(params).praisedBy.add(mobile)) {
            throw ApiException.badRequest("您已经赞过了");
        }
        return done("点赞成功");
    }

    /** token, feedbackId: one report per user and post. */
    private synchronized Object addInform(Map<String, String> params, Exchange info) {
        String mobile = state(info).user(info, params);
        if (!post(params).reportedBy.add(mobile)) {
            throw ApiException.badRequest("您已举报过该信息");
        }
        return done("举报成功");
    }

    /** token, feedbackId, content (URL-encoded by the app). */
    private synchronized Object addFeedbackComment(Map<String, String> params, Exchange info) {
        String mobile = state(info).user(info, params);
        Post post = post(params);
        Comment comment = new Comment();
        comment.commentId = String.valueOf(comments.size() + 1);
        comment.feedbackId = post.feedbackId;
        comment.mobile = mobile;
        comment.content = text(params.get("content"));
        comment.dateTime = LocalDateTime.now().format(TIME);
        comments.add(comment);
        return done("评论成功");
    }

    /** token, content and address (URL-encoded by the app), images ("|" before each filePath), typeId. */
    private synchronized Object addFeedback(Map<String, String> params, Exchange info) {
        String mobile = state(info).user(info, params);
        if (types.stream().noneMatch(type -> type.id.equals(params.get("typeId")))) {
            throw ApiException.badRequest("请选择反馈类型");
        }
        List<String> images = new ArrayList<>();
        for (String path : String.valueOf(params.get("images")).split("\\|")) {
            if (!path.isBlank() && !path.equals("null")) {
                images.add(path.trim());
            }
        }
        if (images.size() > MAX_IMAGES) {
            throw ApiException.badRequest("最多上传" + MAX_IMAGES + "张图片");
        }
        Post post = new Post();
        post.feedbackId = String.valueOf(posts.stream().mapToInt(p -> Integer.parseInt(p.feedbackId)).max().orElse(0) + 1);
        post.mobile = mobile;
        post.typeId = params.get("typeId");
        post.content = text(params.get("content"));
        post.address = AgencyRoutes.decode(params.getOrDefault("address", ""));
        post.images = images;
        post.dateTime = LocalDateTime.now().format(TIME);
        post.state = "待处理";
        post.govComment = "";
        posts.add(0, post);
        return done("发布成功");
    }

    /** A success answer (code 200) with its own message, which the app shows. */
    private static Reply done(String message) {
        return Reply.fail(200, message, null);
    }

    /** The posts of one page as the app's lists read them. */
    private List<Map<String, Object>> shown(Exchange info, List<Post> list, Map<String, String> params) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (Post post : Paging.page(list, params.get("pageNo"), params.get("pageSize"))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("feedbackId", post.feedbackId);
            row.put("nickname", nickname(post.mobile));
            row.put("photo", photo(info, post.mobile));
            row.put("content", post.content);
            row.put("address", post.address);
            row.put("dateTime", post.dateTime);
            row.put("images", post.images.stream().map(path -> fileUrl(info, path)).toList());
            row.put("praiseNum", String.valueOf(post.praises + post.praisedBy.size()));
            row.put("commentNum", String.valueOf(commentsOn(post).size()));
            row.put("state", post.state);
            row.put("govComment", post.govComment);
            page.add(row);
        }
        return page;
    }

    /** A comment as the app's lists read it. */
    private Map<String, String> row(Exchange info, Comment comment) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("commentId", comment.commentId);
        row.put("content", comment.content);
        row.put("dateTime", comment.dateTime);
        row.put("nickname", nickname(comment.mobile));
        row.put("photo", photo(info, comment.mobile));
        return row;
    }

    /** The signed-in user's mobile (code 401 for a missing or unknown token). */
    private String user(Exchange info, Map<String, String> params) {
        return info.accounts().require(params.get("token")).mobile;
    }

    private Post post(Map<String, String> params) {
        return post(params.get("feedbackId"));
    }

    private Post post(String feedbackId) {
        for (Post post : posts) {
            if (post.feedbackId.equals(feedbackId)) {
                return post;
            }
        }
        throw ApiException.badRequest("该互动信息不存在");
    }

    /** Newest first. */
    private List<Comment> commentsOn(Post post) {
        List<Comment> on = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.feedbackId.equals(post.feedbackId)) {
                on.add(0, comment);
            }
        }
        return on;
    }

    /** The comments others made on this user's posts, newest first. */
    private List<Comment> messagesOf(String mobile) {
        List<Comment> messages = new ArrayList<>();
        for (Comment comment : comments) {
            if (!comment.mobile.equals(mobile) && post(comment.feedbackId).mobile.equals(mobile)) {
                messages.add(0, comment);
            }
        }
        return messages;
    }

    private int unread(String mobile) {
        int read = readUpTo.getOrDefault(mobile, 0);
        return (int) messagesOf(mobile).stream().filter(comment -> Integer.parseInt(comment.commentId) > read).count();
    }

    /** A text the app URL-encoded: not empty, at most 140 characters. */
    private static String text(String encoded) {
        String text = AgencyRoutes.decode(encoded == null ? "" : encoded).trim();
        if (text.isEmpty()) {
            throw ApiException.badRequest("内容不能为空");
        }
        if (text.length() > MAX_TEXT) {
            throw ApiException.badRequest("内容不能超过" + MAX_TEXT + "字");
        }
        return text;
    }

    private String nickname(String mobile) {
        User user = users.get(mobile);
        return user != null ? user.nickname : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private String photo(Exchange info, String mobile) {
        User user = users.get(mobile);
        return fileUrl(info, user != null ? user.photo : "image/avatar-" + mobile + ".png");
    }

    private static String fileUrl(Exchange info, String path) {
        return info.url(RouteTable.APP + "file/" + path);
    }
}
