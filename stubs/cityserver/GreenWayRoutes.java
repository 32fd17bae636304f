/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes for green-way routes, sport records and the ranking. The routes, their shared line,
 * the medals and the other players' earlier records come from greenway.json; the records the
 * app adds are kept per account while the server runs.
 */
final class GreenWayRoutes implements Routes {

    /** The route file the app downloads: one "latitude,longitude" per line (greenway.json "line"). */
    static final String LINE_FILE = "file/greenway/line.txt";


    /** greenway.json. */
    static final class GreenWayData {
        List<String> line;
        List<Route> routes;
        List<Medal> medals;
        List<Player> players;
    }

    /** One route as GreenWayListResponse.GreenwayList reads it. */
    static final class Route {
        String id;
        String name;
        String distance;
        String walk;
        String bike;
        String discription;
        String view;
        String activityId;
        String entityName;
        String traceBeginDate;
        String traceEndDate;
        List<Poi> poiList;
    }

    static final class Poi {
        String title;
        String type;
        String latitude;
        String longitude;
        String description;
    }

    /** A medal, given once the player's total reaches minKm kilometres. */
    static final class Medal {
        String title;
        double minKm;
    }

    /** Someone with sport records: from the data file, or an account of this server. */
    static final class Player {
        String uid;
        String name;
        String photo;
        List<Record> records = new ArrayList<>();

        double totalMetres() {
            double total = 0;
            for (Record record : records) {
                total += Double.parseDouble(record.distance);
            }
            return total;
        }
    }

    /** One sport record as SportRecordResponse.SportRecordData reads it. */
    static final class Record {
        String id;
        String appUid;
        String greenwayId;
        String greenwayName;
        String activityId;
        String distance;
        String beginDate;
        String endDate;
        String sportTime;
        String speed;
        String step;
        String calorie;
        String image;
        String state;
    }

    private GreenWayData data;
    private final Map<Accounts.Account, Player> accountPlayers = new IdentityHashMap<>();
    private int nextRecordId = 1;

    @Override
    public void register(RouteTable table) {
        table.app("findGreenwayList", this::findGreenwayList);
        table.app(LINE_FILE, (params, info) -> lineFile(info));
        table.app("user/addSportRecord", this::addSportRecord);
        table.app("user/findSportRecord", this::findSportRecord);
        table.app("user/findSportRank", this::findSportRank);
        table.app("greenway/share", this::sharePage);
    }

    /** The data, read once; the players' records are then added to in memory. */
    private synchronized GreenWayData data(Exchange info) {
        if (data == null) {
            data = info.data().get("greenway", GreenWayData.class);
            for (Player player : data.players) {
                for (Record record : player.records) {
                    record.id = String.valueOf(nextRecordId++);
                    record.appUid = player.uid;
                    record.greenwayName = route(data, record.greenwayId).name;
                }
            }
        }
        return data;
    }

    /** pageNo, pageSize → data{pointDataPath, greenwayList}. */
    private Object findGreenwayList(Map<String, String> params, Exchange info) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pointDataPath", info.url(RouteTable.APP + LINE_FILE));
        answer.put("greenwayList", Paging.page(data(info).routes, params.get("pageNo"), params.get("pageSize")));
        return answer;
    }

    private Reply lineFile(Exchange info) {
        String text = String.join("\n", data(info).line) + "\n";
        return Reply.bytes("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * token, greenwayId, activityId, distance (m), beginDate, endDate, speed, sportTime (s), step,
     * calorie, image, state → the record kept, and data{title, percent, ...}: the medal the
     * player's total now earns and the share of the other players it beats.
     */
    private synchronized Object addSportRecord(Map<String, String> params, Exchange info) {
        Player player = player(info.accounts().require(params.get("token")));
        GreenWayData greenway = data(info);
        Route route = route(greenway, params.get("greenwayId"));
        if (route == null) {
            throw ApiException.badRequest("没有这条绿道");
        }
        double metres = number(params.get("distance"), "distance");
        Record record = new Record();
        record.id = String.valueOf(nextRecordId++);
        record.appUid = player.uid;
        record.greenwayId = route.id;
        record.greenwayName = route.name;
        record.activityId = params.getOrDefault("activityId", "");
        record.distance = String.format(Locale.US, "%.2f", metres);
        record.beginDate = params.get("beginDate");
        record.endDate = params.get("endDate");
        record.sportTime = params.get("sportTime");
        record.speed = params.get("speed");
        record.step = params.get("step");
        record.calorie = params.get("calorie");
        record.image = params.getOrDefault("image", "");
        record.state = "1".equals(params.get("state")) ? "1" : "0";
        player.records.add(record);

        double total = player.totalMetres();
        String title = null;
        for (Medal medal : greenway.medals) {
            if (title == null && total >= medal.minKm * 1000) {
                title = medal.title;
            }
        }
        int others = 0;
        int beaten = 0;
        for (Player other : players(greenway)) {
            if (other != player) {
                others++;
                beaten += other.totalMetres() < total ? 1 : 0;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("title", title);
        answer.put("percent", (others == 0 ? 100 : Math.round(beaten * 100f / others)) + "%");
        answer.put("distance", Double.parseDouble(record.distance));
        answer.put("sportTime", record.sportTime);
        answer.put("step", record.step);
        answer.put("speed", record.speed);
        answer.put("calorie", record.calorie);
        answer.put("image", record.image);
        answer.put("shareUrl", info.url(RouteTable.APP + "greenway/share?id=" + record.id));
        return answer;
    }

    /** token, pageNo, pageSize → data[records], newest first. */
    private synchronized Object findSportRecord(Map<String, String> params, Exchange info) {
        data(info);
        List<Record> newestFirst = new ArrayList<>(player(info.accounts().require(params.get("token"))).records);
        Collections.reverse(newestFirst);
        return Paging.page(newestFirst, params.get("pageNo"), params.get("pageSize"));
    }

    /**
     * token, pageNo, pageSize → data{rankList, myRank}: the players with records by total
     * distance; myRank is left out while the account has none.
     */
    private synchronized Object findSportRank(Map<String, String> params, Exchange info) {
        Player me = player(info.accounts().require(params.get("token")));
        List<Player> ranked = players(data(info));
        ranked.sort(Comparator.comparingDouble(Player::totalMetres).reversed().thenComparing(p -> p.uid));
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> myRank = null;
        for (Player player : ranked) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rownum", rows.size() + 1);
            row.put("uid", player.uid);
            row.put("name", player.name);
            row.put("pickname", player.name);
            row.put("photo", player.photo.isEmpty() ? "" : info.url(player.photo));
            row.put("totalDistance", player.totalMetres());
            rows.add(row);
            if (player == me) {
                myRank = new LinkedHashMap<>(row);
                myRank.put("id", player.uid);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("rankList", Paging.page(rows, params.get("pageNo"), params.get("pageSize")));
        if (myRank != null) {
            answer.put("myRank", myRank);
        }
        return answer;
    }

    /** id → a small page with a record's figures, the address the app shares. */
    private synchronized Reply sharePage(Map<String, String> params, Exchange info) {
        for (Player player : players(data(info))) {
            for (Record r : player.records) {
                if (r.id.equals(params.get("id"))) {
                    String html = "<html><head><meta charset=\"UTF-8\"><title>" + r.greenwayName + "</title></head><body>"
                            + "<h3>" + player.name + " 在" + r.greenwayName + "运动</h3><p>距离 " + r.distance + " 米，用时 "
                            + r.sportTime + " 秒，" + r.step + " 步，消耗 " + r.calorie + " 千卡</p></body></html>";
                    return Reply.bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return Reply.notFound(info.path());
    }

    /** The data file's players and the accounts that have records. */
    private List<Player> players(GreenWayData greenway) {
        List<Player> players = new ArrayList<>(greenway.players);
        for (Player player : accountPlayers.values()) {
            if (!player.records.isEmpty()) {
                players.add(player);
            }
        }
        return players;
    }

    /** The account's player, made on first use; its name is the mobile with the middle hidden. */
    private Player player(Accounts.Account account) {
        return accountPlayers.computeIfAbsent(account, a -> {
            Player player = new Player();
            player.uid = "m" + a.mobile;
            player.name = a.mobile.length() == 11 ? a.mobile.substring(0, 3) + "****" + a.mobile.substring(7) : a.mobile;
            player.photo = "";
            return player;
        });
    }

    private static Route route(GreenWayData greenway, String id) {
        for (Route route : greenway.routes) {
            if (route.id.equals(id)) {
                return route;
            }
        }
        return null;
    }

    private static double number(String text, String name) {
        try {
            double value = Double.parseDouble(text);
            if (value >= 0) {
                return value;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw ApiException.badRequest("参数" + name + "有误");
    }
}
