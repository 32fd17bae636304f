/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * The server's files. Images the data file names under /wcity/app/file/image/: each is drawn on
 * request in one colour, given by a "-rrggbb" ending of the name (e.g. startpage-1f6fb5.png),
 * else taken from the name's hash. PNG or JPEG after the name's extension.
 * Uploads: a signed-in multipart POST to /wcity/app/file/upload with file parts image1..N is
 * kept in memory and served under /wcity/app/file/uploads/. The release's apk (data.json
 * "release".apk) is served as a small archive naming the release.
 */
final class FileRoutes implements Routes {

    static final String FILES = RouteTable.APP + "file/";
    static final String IMAGES = FILES + "image/";
    static final String UPLOAD = FILES + "upload";
    static final String UPLOADS = "uploads/";
    static final String APKS = FILES + "apk/";

    private static final Pattern NAME = Pattern.compile("(?:.*-([0-9a-fA-F]{6})|.*)\\.(png|jpe?g)");
    private static final Pattern IMAGE_PART = Pattern.compile("image(\\d+)");
    private static final int WIDTH = 180;
    private static final int HEIGHT = 320;

    private record Upload(String contentType, byte[] bytes) {
    }

    /** The uploaded files by filePath ("uploads/&lt;n&gt;.&lt;ext&gt;"). */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    @Override
    public void register(RouteTable table) {
        table.prefix(IMAGES, (params, info) -> image(info.rest()));
        table.exact(UPLOAD, (params, info) -> upload(info));
        table.prefix(FILES + UPLOADS, (params, info) -> uploaded(UPLOADS + info.rest()));
        table.prefix(APKS, (params, info) -> apk(info));
    }

    /** The address of an uploaded file's filePath. */
    static String uploadUrl(Exchange info, String filePath) {
        return info.url(FILES + filePath);
    }

    private static Reply image(String name) throws IOException {
        Matcher matcher = NAME.matcher(name);
        if (!matcher.matches()) {
            return Reply.notFound(IMAGES + name);
        }
        int rgb = matcher.group(1) != null ? Integer.parseInt(matcher.group(1), 16) : name.hashCode() & 0xffffff;
        String format = matcher.group(2).equals("png") ? "png" : "jpeg";

        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return Reply.bytes("image/" + format, out.toByteArray());
    }

    /**
     * Multipart fields token, version, timeStamp and sign (the MD5 of the other fields as
     * name=value sorted by name and joined by '&amp;'), and file parts image1..N
     * → data{images[{filePath, fileUrl}]} in the parts' order.
     */
    private Object upload(Exchange info) {
        List<Part> parts = Part.parse(info.header("Content-Type"), info.body());
        Map<String, String> fields = new TreeMap<>();
        Map<Integer, Part> images = new TreeMap<>();
        for (Part part : parts) {
            Matcher image = IMAGE_PART.matcher(part.name);
            if (part.fileName != null && image.matches()) {
                images.put(Integer.valueOf(image.group(1)), part);
            } else if (part.fileName == null) {
                fields.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
        }
        info.accounts().require(fields.get("token"));
        String sign = fields.remove("sign");
        if (sign == null || !sign.equals(md5(fields))) {
            throw ApiException.badRequest("签名错误");
        }
        if (images.isEmpty()) {
            throw ApiException.badRequest("请选择要上传的图片");
        }
        List<Map<String, String>> answer = new ArrayList<>();
        for (Part part : images.values()) {
            if (part.bytes.length == 0) {
                throw ApiException.badRequest("图片为空");
            }
            String filePath = UPLOADS + uploadCount.incrementAndGet() + extension(part);
            uploads.put(filePath, new Upload(part.contentType, part.bytes));
            answer.add(Map.of("filePath", filePath, "fileUrl", uploadUrl(info, filePath)));
        }
        return Map.of("images", answer);
    }

    private Reply uploaded(String filePath) {
        Upload upload = uploads.get(filePath);
        return upload == null ? Reply.notFound(FILES + filePath) : Reply.bytes(upload.contentType, upload.bytes);
    }

    /** The release's apk: a small archive whose manifest names the release. */
    private static Reply apk(Exchange info) throws IOException {
        StartRoutes.Release release = info.data().get("release", StartRoutes.Release.class);
        if (!info.path().equals("/" + release.apk)) {
            return Reply.notFound(info.path());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\r\nVersion-Code: " + release.versionCode
                    + "\r\nVersion-Name: " + release.versionName + "\r\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Reply.bytes("application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static String extension(Part part) {
        String type = part.contentType.toLowerCase();
        return type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : ".jpg";
    }

    private static String md5(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sortedFields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(digest.digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        private Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
        private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

        /** The parts of a multipart/form-data body; a body of any other type is refused. */
        static List<Part> parse(String contentType, byte[] body) {
            Matcher boundary = contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")
                    ? null : BOUNDARY.matcher(contentType);
            if (boundary == null || !boundary.find()) {
                throw ApiException.badRequest("请以multipart/form-data上传");
            }
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length;
                if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                    break;
                }
                headersStart += 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersStart);
                if (headersEnd < 0 || next < 0) {
                    throw ApiException.badRequest("上传内容不完整");
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                parts.add(part(headers, content));
                start = next;
            }
            return parts;
        }

        private static Part part(String headers, byte[] content) {
            String name = null;
            String fileName = null;
            String type = "text/plain";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher nameMatch = NAME.matcher(line);
                    name = nameMatch.find() ? nameMatch.group(1) : null;
                    Matcher fileMatch = FILE_NAME.matcher(line);
                    fileName = fileMatch.find() ? fileMatch.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name == null) {
                throw ApiException.badRequest("上传内容缺少字段名");
            }
            return new Part(name, fileName, type, content);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
