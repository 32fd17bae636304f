/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes for the LBS cloud's nearby search (bikes, car parks, nearby services) and their details.
 * Each table is its own data file, geotable_&lt;id&gt;.json: a list of places with the cloud's
 * columns (uid, title, address, tags, location [lng, lat]) and the table's own columns.
 */
final class LbsRoutes implements Routes {

    private static final Type PLACES = new TypeToken<List<JsonObject>>() { }.getType();
    private static final double EARTH_RADIUS_M = 6371008.8;
    static final String BIKE_TABLE = "137000";
    static final String CARPARK_TABLE = "82928";

    @Override
    public void register(RouteTable table) {
        table.exact("/geosearch/v3/nearby", this::nearby);
        table.app("findBikeNet", this::findBikeNet);
        table.app("getCarStop", this::getCarStop);
    }

    /**
     * ak, geotable_id, location=lng,lat (required), radius (metres, default 1000), q (in title or
     * address), tags (all of them), sortby=distance:1|-1, page_index (from 0), page_size (default
     * 10, at most 50) → {status:0, total, size, contents[place + distance]}, nearest first.
     * A bad table or location → {status:2, message}.
     */
    private Object nearby(Map<String, String> params, Exchange info) {
        // The ak parameter is never read, so any key or none is accepted here, unlike the real
        // cloud search service, which checks the key before it answers.
        String tableId = params.getOrDefault("geotable_id", "");
        double[] centre = lngLat(params.get("location"));
        if (!tableId.matches("\\d+") || centre == null) {
            return Reply.json(Map.of("status", 2, "message", "参数错误: geotable_id, location"));
        }
        List<JsonObject> places;
        try {
            places = table(info, tableId);
        } catch (RuntimeException e) {
            return Reply.json(Map.of("status", 3, "message", "没有这个数据表: " + tableId));
        }
        double radius = number(params.get("radius"), 1000);
        String q = params.getOrDefault("q", "").trim();
        List<String> tags = words(params.get("tags"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            JsonArray at = place.getAsJsonArray("location");
            long distance = Math.round(distance(centre[1], centre[0], at.get(1).getAsDouble(), at.get(0).getAsDouble()));
            if (distance > radius || !(text(place, "title").contains(q) || text(place, "address").contains(q))
                    || !words(text(place, "tags")).containsAll(tags)) {
                continue;
            }
            JsonObject row = place.deepCopy();
            row.addProperty("geotable_id", Long.parseLong(tableId));
            row.addProperty("distance", distance);
            found.add(row);
        }
        Comparator<JsonObject> byDistance = Comparator.comparingLong(row -> row.get("distance").getAsLong());
        found.sort("distance:-1".equals(params.get("sortby")) ? byDistance.reversed() : byDistance);
        int size = (int) Math.min(50, Math.max(1, number(params.get("page_size"), 10)));
        int from = (int) Math.min(found.size(), Math.max(0, number(params.get("page_index"), 0)) * size);
        List<JsonObject> page = found.subList(from, Math.min(found.size(), from + size));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("message", "ok");
        answer.put("total", found.size());
        answer.put("size", page.size());
        answer.put("contents", page);
        return Reply.json(answer);
    }

    /**
     * netName (a station's title, sent URL-encoded once more by the app) →
     * data{id, netName, netAddress, allPipeNum, usedPipeNum, lat, log}; an unknown name → 500.
     */
    private Object findBikeNet(Map<String, String> params, Exchange info) {
        String name = URLDecoder.decode(params.getOrDefault("netName", ""), StandardCharsets.UTF_8);
        JsonObject station = find(table(info, BIKE_TABLE), "title", name, "没有找到该网点信息");
        JsonArray at = station.getAsJsonArray("location");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", text(station, "uid"));
        data.put("netName", text(station, "title"));
        data.put("netAddress", text(station, "address"));
        data.put("allPipeNum", text(station, "all_pipe_num"));
        data.put("usedPipeNum", text(station, "used_pipe_num"));
        data.put("lat", at.get(1).getAsDouble());
        data.put("log", at.get(0).getAsDouble());
        return data;
    }

    /** stopId (a car park's uid) → data{id, name, no, fullState, location, log, lat, price, discription, available}. */
    private Object getCarStop(Map<String, String> params, Exchange info) {
        JsonObject park = find(table(info, CARPARK_TABLE), "uid", params.getOrDefault("stopId", ""), "没有找到该停车场");
        JsonArray at = park.getAsJsonArray("location");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", text(park, "uid"));
        data.put("name", text(park, "title"));
        data.put("no", text(park, "title"));
        data.put("fullState", text(park, "C_FULLSTATE"));
        data.put("location", text(park, "address"));
        data.put("log", at.get(0).getAsDouble());
        data.put("lat", at.get(1).getAsDouble());
        data.put("price", park.get("C_PRICE").getAsFloat());
        data.put("discription", text(park, "C_DISCRIPTION"));
        data.put("available", park.get("C_AVAILABLE").getAsInt());
        return data;
    }

    private static List<JsonObject> table(Exchange info, String id) {
        return info.data().get("geotable_" + id, PLACES);
    }

    private static JsonObject find(List<JsonObject> places, String column, String value, String missing) {
        for (JsonObject place : places) {
            if (text(place, column).equals(value)) {
                return place;
            }
        }
        throw ApiException.badRequest(missing);
    }

    private static String text(JsonObject place, String column) {
        JsonElement value = place.get(column);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> words(String text) {
        return text == null || text.isBlank() ? List.of() : Arrays.asList(text.trim().split("\\s+"));
    }

    private static double number(String text, double otherwise) {
        try {
            return text == null || text.isBlank() ? otherwise : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** "lng,lat" → {lng, lat}, or null. */
    private static double[] lngLat(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        double lng = number(parts[0], Double.NaN);
        double lat = number(parts[1], Double.NaN);
        return Double.isNaN(lng) || Double.isNaN(lat) ? null : new double[] {lng, lat};
    }

    /** Great-circle metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLat = p2 - p1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
