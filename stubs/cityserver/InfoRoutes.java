/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Routes for the home frame's banner, news, web-link services, message lists and the weather service. */
final class InfoRoutes implements Routes {

    /** info.json: the banners, the messages, the pages on this server and the links naming them. */
    static final class Info {
        List<Banner> banners;
        List<Message> messages;
        List<Page> pages;
        /** A link field of the web-link answers → the page it names. */
        Map<String, String> links;
    }

    /** One banner; state "1" is shown, any other is withdrawn. */
    static final class Banner {
        String bannerId;
        String image;
        String description;
        int order;
        String state;
        String url;
    }

    /** One entry of findMessageList; type 1 news, 2 farm stays, 3 sights, 4 specialties. */
    static final class Message {
        String id;
        int type;
        String typeName;
        String title;
        String description;
        String image;
        String publishDate;
        int praise;
        String details;
    }

    /** A page this server serves under /wcity/page/. */
    static final class Page {
        String path;
        String title;
        String text;
    }

    /** weather.json: an area's weather now and its coming days, the first being today. */
    static final class Area {
        JsonObject now;
        List<JsonObject> days;
    }

    private static final String PAGES = "/wcity/page/";
    private static final String SHOWN = "1";
    private static final ZoneId CITY_TIME = ZoneId.of("Asia/Shanghai");

    /** The web-link endpoints and the field each answers with its link. */
    private static final Map<String, String> LINK_FIELDS = Map.ofEntries(
            Map.entry("findBreakRule", "breakRuleLink"),
            Map.entry("findnewChildName", "newChildLink"),
            Map.entry("findDomesticFlight", "domesticFlightLink"),
            Map.entry("findBusTicket", "busTicketLink"),
            Map.entry("travelNavigation", "navigationLink"),
            Map.entry("findHighSpeedBlock", "highSpeedBlockLink"),
            Map.entry("waterAndElectricity", "electricityLink"),
            Map.entry("findtheDriverScore", "driverScoreLink"),
            Map.entry("collegeEntranceExam", "collegeEntranceLink"),
            Map.entry("findTyphoonInfo", "typhoonInfoLink"),
            Map.entry("constructOftheTest", "constructLink"),
            Map.entry("findquzhouBus", "busLink"),
            Map.entry("theCourtPublic", "courtPublicLink"),
            Map.entry("volunteerService", "volunteerLink"),
            Map.entry("findExitAndEntry", "exitAndEntryLink"),
            Map.entry("findGovAffairs", "govAffairLink"));

    @Override
    public void register(RouteTable table) {
        table.app("banner/findBanner", this::findBanner);
        table.app("findMessageList", this::findMessageList);
        LINK_FIELDS.forEach((endpoint, field) -> table.app(endpoint, (params, info) -> link(field, info)));
        table.prefix(PAGES, (params, info) -> page(info));
        table.exact("/9-2", this::weather);
    }

    private static Info data(Exchange info) {
        return info.data().get("info", Info.class);
    }

    /** → data[{bannerId, image, description, order, state, url}]: the shown banners by order. */
    private Object findBanner(Map<String, String> params, Exchange info) {
        List<Banner> shown = new ArrayList<>();
        for (Banner banner : data(info).banners) {
            if (SHOWN.equals(banner.state)) {
                banner.image = info.url(banner.image);
                banner.url = info.url(banner.url);
                shown.add(banner);
            }
        }
        shown.sort(Comparator.comparingInt(banner -> banner.order));
        return shown;
    }

    /** type, pageNo (from 1), pageSize → data{messageList}: that page of the type's entries, newest first. */
    private Object findMessageList(Map<String, String> params, Exchange info) {
        int type = number(params, "type", null);
        List<Message> ofType = new ArrayList<>();
        for (Message message : data(info).messages) {
            if (message.type == type) {
                message.image = info.url(message.image);
                ofType.add(message);
            }
        }
        ofType.sort(Comparator.comparing((Message message) -> message.publishDate).reversed());
        return Map.of("messageList", Paging.page(ofType, params.get("pageNo"), params.get("pageSize")));
    }

    private static int number(Map<String, String> params, String name, String missing) {
        String value = params.getOrDefault(name, missing);
        try {
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw ApiException.badRequest("参数" + name + "不正确");
        }
    }

    /** → data{field: the link}. */
    private static Object link(String field, Exchange info) {
        String link = data(info).links.get(field);
        if (link == null) {
            throw ApiException.badRequest("暂无此项服务");
        }
        return Map.of(field, info.url(link));
    }

    /** A page named by a link or a banner, as HTML. */
    private static Reply page(Exchange info) {
        for (Page page : data(info).pages) {
            if (page.path.equals(info.path().substring(1))) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.title
                        + "</title></head><body><h3>" + page.title + "</h3><p>" + page.text + "</p></body></html>";
                return Reply.bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.notFound(info.path());
    }

    /**
     * The weather service's /9-2: area, needMoreDay ("1": every day the data has, else three) →
     * showapi_res_body{now (with aqiDetail), f1, f2, ...}, f1 being today, each day with its date
     * and weekday (1 Monday … 7 Sunday). An area the data lacks gets ret_code -1.
     */
    private Object weather(Map<String, String> params, Exchange info) {
        String name = params.getOrDefault("area", "").trim();
        Map<String, Area> areas = info.data().get("weather",
                new TypeToken<Map<String, Area>>() { }.getType());
        Area area = areas.get(name);
        Map<String, Object> body = new LinkedHashMap<>();
        if (area == null) {
            body.put("ret_code", -1);
            body.put("remark", "找不到此地名!");
            return showapi(body);
        }
        body.put("ret_code", 0);
        body.put("cityInfo", Map.of("c3", name));
        JsonObject now = area.now.deepCopy();
        JsonObject aqi = new JsonObject();
        for (String key : new String[] {"aqi", "quality", "pm2_5", "pm10"}) {
            aqi.add(key, now.remove(key));
        }
        aqi.addProperty("area", name);
        now.add("aqiDetail", aqi);
        now.addProperty("weather_pic", icon(info, now.get("weather_code")));
        now.addProperty("temperature_time", LocalTime.now(CITY_TIME).format(DateTimeFormatter.ofPattern("HH:mm")));
        body.put("now", now);
        int count = "1".equals(params.get("needMoreDay")) ? area.days.size() : Math.min(3, area.days.size());
        LocalDate today = LocalDate.now(CITY_TIME);
        for (int i = 0; i < count; i++) {
            JsonObject day = area.days.get(i).deepCopy();
            LocalDate date = today.plusDays(i);
            day.addProperty("day", date.format(DateTimeFormatter.BASIC_ISO_DATE));
            day.addProperty("weekday", date.getDayOfWeek().getValue());
            day.addProperty("day_weather_pic", icon(info, day.get("day_weather_code")));
            day.addProperty("night_weather_pic", icon(info, day.get("night_weather_code")));
            body.put("f" + (i + 1), day);
        }
        return showapi(body);
    }

    private static String icon(Exchange info, JsonElement code) {
        return info.url(FileRoutes.IMAGES.substring(1) + "weather-" + code.getAsString() + ".png");
    }

    private static Reply showapi(Map<String, Object> body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("showapi_res_code", 0);
        answer.put("showapi_res_error", "");
        answer.put("showapi_res_body", body);
        return Reply.json(answer);
    }
}
