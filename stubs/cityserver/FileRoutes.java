/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Images the data file names under /wcity/app/file/image/: each is drawn on request in one
 * colour, given by a "-rrggbb" ending of the name (e.g. startpage-1f6fb5.png), else taken from
 * the name's hash. PNG or JPEG after the name's extension.
 */
final class FileRoutes implements Routes {

    static final String IMAGES = RouteTable.APP + "file/image/";

    private static final Pattern NAME = Pattern.compile("(?:.*-([0-9a-fA-F]{6})|.*)\\.(png|jpe?g)");
    private static final int WIDTH = 180;
    private static final int HEIGHT = 320;

    @Override
    public void register(RouteTable table) {
        table.prefix(IMAGES, (params, info) -> image(info.rest()));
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
}
