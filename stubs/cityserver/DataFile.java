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
 */
final class DataFile {

    static final String RESOURCE = "/cityserver/data.json";
    static final Path FILE = Path.of("stubs", "cityserver", "data.json");

    private final JsonObject root;

    private DataFile(JsonObject root) {
        this.root = root;
    }

    static DataFile load() {
        try (Reader reader = open()) {
            return new DataFile(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the city server's data: no resource " + RESOURCE
                    + " and no file " + FILE.toAbsolutePath(), e);
        }
    }

    private static Reader open() throws IOException {
        InputStream in = DataFile.class.getResourceAsStream(RESOURCE);
        if (in != null) {
            return new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        return Files.newBufferedReader(FILE, StandardCharsets.UTF_8);
    }

    /**
     * A top-level entry read into {@code type} (a class, or a TypeToken's type for lists).
     * A missing key is a fault in the data file.
     */
    <T> T get(String key, Type type) {
        JsonElement element = root.get(key);
        if (element == null) {
            throw new IllegalStateException("data.json has no \"" + key + "\"");
        }
        return Reply.GSON.fromJson(element, type);
    }
}
