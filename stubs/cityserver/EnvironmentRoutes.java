/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Routes for environment monitoring sites: air stations, surface-water sections and the
 * pollution sources' waste water and waste gas. Answers are built from environment.json's
 * readings; a reading's "达标/超标" and an air station's level, description and main pollutant
 * are worked out here.
 */
final class EnvironmentRoutes implements Routes {

    /** environment.json: the sites of each kind. */
    static final class Sites {
        List<AirSite> air;
        List<WaterSite> surfacewater;
        List<Site> smoniwater;
        List<Site> smonigass;
    }

    /** One measured factor; within the standard when min ≤ value ≤ max (either may be absent). */
    static final class Reading {
        String name;
        double value;
        String unit;
        Double min;
        Double max;

        String nd() {
            String text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
            return unit == null || unit.isEmpty() ? text : text + unit;
        }

        boolean withinStandard() {
            return (min == null || value >= min) && (max == null || value <= max);
        }

        /** How far the value goes towards its upper limit (0 without one). */
        double load() {
            return max == null || max == 0 ? 0 : value / max;
        }
    }

    /** A monitoring site of any kind with its latest readings. */
    static class Site {
        String id;
        String citycode;
        String address;
        String date;
        List<Reading> items;
    }

    static final class AirSite extends Site {
        int aqi;
    }

    static final class WaterSite extends Site {
        String area;
        double longitude;
        double latitude;
        /** The section's water-quality grade, 1..5 (Ⅰ..Ⅴ). */
        int type;
    }

    /** The AQI bands of HJ 633: upper bound, level, description. */
    private static final Object[][] BANDS = {
            {50, "优", "空气质量令人满意，基本无空气污染"},
            {100, "良", "空气质量可接受，极少数异常敏感人群应减少户外活动"},
            {150, "轻度污染", "易感人群症状有轻度加剧，应减少长时间、高强度的户外锻炼"},
            {200, "中度污染", "进一步加剧易感人群症状，一般人群适量减少户外运动"},
            {300, "重度污染", "心脏病和肺病患者症状显著加剧，一般人群普遍出现症状"},
            {Integer.MAX_VALUE, "严重污染", "健康人群运动耐受力降低，应避免户外活动"},
    };

    @Override
    public void register(RouteTable table) {
        table.app("findAirStation", this::findAirStation);
        table.app("findAirDetail", this::findAirDetail);
        table.app("findSurfacewtsite", this::findSurfacewtsite);
        table.app("findSurfacewtsitedetail", this::findSurfacewtsitedetail);
        table.app("findSmoniwater", (params, info) -> sources(sites(info).smoniwater, params));
        table.app("findSmonigass", (params, info) -> sources(sites(info).smonigass, params));
    }

    private static Sites sites(Exchange info) {
        return info.data().get("environment", Sites.class);
    }

    private static Object[] band(int aqi) {
        for (Object[] band : BANDS) {
            if (aqi <= (int) band[0]) {
                return band;
            }
        }
        return BANDS[BANDS.length - 1];
    }

    /** Above "优" the main pollutant is the factor nearest (or furthest over) its limit. */
    private static String mainPollutant(AirSite site) {
        Reading main = null;
        if (site.aqi > 50) {
            for (Reading reading : site.items) {
                if (main == null || reading.load() > main.load()) {
                    main = reading;
                }
            }
        }
        return main == null ? "" : main.name;
    }

    /** data{process_response{result_code, ...fields}} as the app's models read it. */
    private static Map<String, Object> processResponse(Map<String, Object> fields) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("result_code", "0");
        response.putAll(fields);
        return Map.of("process_response", response);
    }

    private static Map<String, Object> air(AirSite site) {
        Object[] band = band(site.aqi);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", site.id);
        row.put("address", site.address);
        row.put("aqi", site.aqi);
        row.put("level_desc", band[1]);
        row.put("air_desc", band[2]);
        row.put("main_pol", mainPollutant(site));
        return row;
    }

    private static List<Map<String, String>> items(List<Reading> readings, boolean withStandard) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Reading reading : readings) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("name", reading.name);
            item.put("nd", reading.nd());
            if (withStandard) {
                item.put("standard", reading.withinStandard() ? "达标" : "超标");
            }
            items.add(item);
        }
        return items;
    }

    /** The rows of the sites in the request's city; no citycode asks for every city. */
    private static <T extends Site> List<Map<String, Object>> rows(List<T> sites, Map<String, String> params,
            Function<T, Map<String, Object>> row) {
        String asked = params.get("citycode");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (T site : sites) {
            if (asked == null || asked.isEmpty() || asked.equals(site.citycode)) {
                rows.add(row.apply(site));
            }
        }
        return rows;
    }

    /** The site of the request's siteId. */
    private static <T extends Site> T byId(List<T> sites, Map<String, String> params) {
        String id = params.get("siteId");
        for (T site : sites) {
            if (site.id.equals(id)) {
                return site;
            }
        }
        throw ApiException.badRequest("没有该监测点：" + id);
    }

    /** citycode → data{process_response{hbpinfo[{id, address, aqi, level_desc, air_desc, main_pol}]}}. */
    private Object findAirStation(Map<String, String> params, Exchange info) {
        return processResponse(Map.of("hbpinfo", rows(sites(info).air, params, EnvironmentRoutes::air)));
    }

    /** siteId → the station's AQI, level, description, main pollutant, date and its factors. */
    private Object findAirDetail(Map<String, String> params, Exchange info) {
        AirSite site = byId(sites(info).air, params);
        Map<String, Object> fields = air(site);
        fields.put("date", site.date);
        fields.put("items", items(site.items, true));
        return processResponse(fields);
    }

    private static Map<String, Object> water(WaterSite site) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", site.id);
        row.put("address", site.address);
        row.put("area", site.area);
        row.put("longitude", site.longitude);
        row.put("latitude", site.latitude);
        List<String> over = new ArrayList<>();
        for (Reading reading : site.items) {
            if (!reading.withinStandard()) {
                over.add(reading.name);
            }
        }
        row.put("pollutant", String.join("、", over));
        row.put("type", site.type);
        return row;
    }

    /** citycode → data{process_response{pionts[{id, address, area, longitude, latitude, pollutant, type}]}}. */
    private Object findSurfacewtsite(Map<String, String> params, Exchange info) {
        return processResponse(Map.of("pionts", rows(sites(info).surfacewater, params, EnvironmentRoutes::water)));
    }

    /** siteId → the section with its grade as text, date and factors (coordinates as text). */
    private Object findSurfacewtsitedetail(Map<String, String> params, Exchange info) {
        WaterSite site = byId(sites(info).surfacewater, params);
        Map<String, Object> fields = water(site);
        fields.put("longitude", String.valueOf(site.longitude));
        fields.put("latitude", String.valueOf(site.latitude));
        fields.put("type", String.valueOf(site.type));
        fields.put("date", site.date);
        fields.put("items", items(site.items, true));
        return processResponse(fields);
    }

    /** citycode → data{process_response{pionts[{id, address, date, details[{name, nd}]}]}}. */
    private static Object sources(List<Site> sites, Map<String, String> params) {
        return processResponse(Map.of("pionts", rows(sites, params, site -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", site.id);
            row.put("address", site.address);
            row.put("date", site.date);
            row.put("details", items(site.items, false));
            return row;
        })));
    }
}
