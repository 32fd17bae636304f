/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The server's data: data.json, one top-level key per area ("release", "startpages", ...).
 * Read from the class-path resource /cityserver/data.json, else from stubs/cityserver/data.json.
 * A key that data.json lacks is read from its own file, {@code /cityserver/<key>.json}, the same way.
 */
final class DataFile {

    static final String RESOURCE = "/cityserver/data.json";
    static final Path FILE = Path.of("stubs", "cityserver", "data.json");

    private final JsonObject root;

    private DataFile(JsonObject root) {
        this.root = root;
    }

    static DataFile load() {
        return new DataFile(read(RESOURCE, FILE).getAsJsonObject());
    }

    private static JsonElement read(String resource, Path file) {
        try (Reader reader = open(resource, file)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the city server's data: no resource " + resource
                    + " and no file " + file.toAbsolutePath(), e);
        }
    }

    private static Reader open(String resource, Path file) throws IOException {
        InputStream in = DataFile.class.getResourceAsStream(resource);
        if (in != null) {
            return new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }

    /**
     * A top-level entry read into {@code type} (a class, or a TypeToken's type for lists).
     * A key found nowhere is a fault in the data.
     */
    <T> T get(String key, Type type) {
        JsonElement element = root.get(key);
        if (element == null) {
            synchronized (root) {
                element = root.get(key);
                if (element == null) {
                    element = read("/cityserver/" + key + ".json", FILE.resolveSibling(key + ".json"));
                    root.add(key, element);
                }
            }
        }
        return Reply.GSON.fromJson(element, type);
    }
}
