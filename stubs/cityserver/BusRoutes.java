/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes for bus stations, lines and real-time buses. Data: bus.json, "stations" with WGS-84
 * coordinates and "lines", each with its stops in the 上行 order (下行 runs them backwards) and
 * its buses, each at ("进站") or just past ("出站") a stop of its direction, numbered from 1.
 */
final class BusRoutes implements Routes {

    static final class Data {
        List<Station> stations;
        List<Line> lines;
    }

    static final class Station {
        String name;
        double latitude;
        double longitude;
    }

    static final class Line {
        String xlbh;
        String busRoute;
        String route;
        String beginTime;
        String endTime;
        int minutesPerStop;
        List<String> stops;
        List<Bus> buses;
    }

    static final class Bus {
        String plate;
        String direction;
        int stop;
        String state;
        String road;
    }

    /** The app's BusByStationData: a line in one direction, seen from one of its stops. */
    static final class LineAtStop {
        String route;
        String busRoute;
        String busXlbh;
        String routeDirection;
        String beginStation;
        String endStation;
        String beginTime;
        String endTime;
        String zdbh;
        String busstopName;
        String count;
    }

    private static final String UP = "上行";
    private static final String DOWN = "下行";
    private static final String AT_STOP = "进站";

    @Override
    public void register(RouteTable table) {
        table.app("findBusStation", this::findBusStation);
        table.app("findRouteByStation", this::findRouteByStation);
        table.app("findBusRouteByText", this::findBusRouteByText);
        table.app("findBusRoute", this::findBusRoute);
        table.app("findBusGps", this::findBusGps);
        table.app("findMoreBusLocation", this::findMoreBusLocation);
    }

    /**
     * longitude, latitude (WGS-84), raidus (metres, the app's spelling) → data[{busstopName,
     * latitude, longitude}]: the stations within the radius, nearest first.
     */
    private Object findBusStation(Map<String, String> params, Exchange info) {
        double latitude = number(params, "latitude");
        double longitude = number(params, "longitude");
        double radius = number(params, "raidus");
        List<Station> near = new ArrayList<>();
        for (Station station : data(info).stations) {
            if (LbsRoutes.distance(latitude, longitude, station.latitude, station.longitude) <= radius) {
                near.add(station);
            }
        }
        near.sort(Comparator.comparingDouble(station -> LbsRoutes.distance(latitude, longitude, station.latitude, station.longitude)));
        List<Map<String, String>> answer = new ArrayList<>();
        for (Station station : near) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("busstopName", station.name);
            item.put("latitude", String.valueOf(station.latitude));
            item.put("longitude", String.valueOf(station.longitude));
            answer.add(item);
        }
        return answer;
    }

    /** station → data[LineAtStop]: each line and direction that stops there and goes on from it. */
    private Object findRouteByStation(Map<String, String> params, Exchange info) {
        String station = encoded(params, "station");
        List<LineAtStop> answer = new ArrayList<>();
        for (Line line : data(info).lines) {
            for (String direction : List.of(UP, DOWN)) {
                int zdbh = stops(line, direction).indexOf(station) + 1;
                if (zdbh > 0 && zdbh < line.stops.size()) {
                    answer.add(lineAtStop(line, direction, zdbh));
                }
            }
        }
        if (answer.isEmpty()) {
            throw ApiException.badRequest("没有经过" + station + "的线路");
        }
        return answer;
    }

    /**
     * text → data[LineAtStop]: each line and direction whose number or one of whose stops holds
     * the text, seen from the first such stop (from its first stop when the number matched).
     */
    private Object findBusRouteByText(Map<String, String> params, Exchange info) {
        String text = encoded(params, "text").replace("路", "").trim();
        List<LineAtStop> answer = new ArrayList<>();
        for (Line line : data(info).lines) {
            for (String direction : List.of(UP, DOWN)) {
                List<String> stops = stops(line, direction);
                int zdbh = line.busRoute.equals(text) ? 1 : 0;
                for (int i = 0; zdbh == 0 && i < stops.size() - 1; i++) {
                    if (!text.isEmpty() && stops.get(i).contains(text)) {
                        zdbh = i + 1;
                    }
                }
                if (zdbh > 0) {
                    answer.add(lineAtStop(line, direction, zdbh));
                }
            }
        }
        if (answer.isEmpty()) {
            throw ApiException.badRequest("没有找到与“" + text + "”有关的线路");
        }
        return answer;
    }

    /** xlbh, direction → data[{zdbh, busstopName}]: the stops of the line in that direction. */
    private Object findBusRoute(Map<String, String> params, Exchange info) {
        Line line = line(info, params.get("xlbh"));
        List<String> stops = stops(line, encoded(params, "direction"));
        List<Map<String, Object>> answer = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            Map<String, Object> stop = new LinkedHashMap<>();
            stop.put("zdbh", i + 1);
            stop.put("busstopName", stops.get(i));
            answer.add(stop);
        }
        return answer;
    }

    /**
     * xlbh, direction, zdbh → data{count, busList[{zdbh, state}]}: the buses of the line in that
     * direction, and how many stops before stop zdbh the nearest one coming is.
     */
    private Object findBusGps(Map<String, String> params, Exchange info) {
        Line line = line(info, params.get("xlbh"));
        String direction = encoded(params, "direction");
        int zdbh = stopNumber(line, (int) number(params, "zdbh"));
        List<Map<String, Object>> buses = new ArrayList<>();
        for (Bus bus : buses(line, direction)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("zdbh", bus.stop);
            item.put("state", bus.state);
            buses.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", String.valueOf(stopsAway(line, direction, zdbh)));
        answer.put("busList", buses);
        return answer;
    }

    /**
     * line (its number), begin, end (the ends, so the direction), station → data[{stationNum,
     * station, time, licensePlate, trafficJam}]: the buses coming to the station, nearest first,
     * with the stop each is at or has left and the minutes it needs.
     */
    private Object findMoreBusLocation(Map<String, String> params, Exchange info) {
        String number = encoded(params, "line");
        String begin = encoded(params, "begin");
        String end = encoded(params, "end");
        String station = encoded(params, "station");
        for (Line line : data(info).lines) {
            for (String direction : List.of(UP, DOWN)) {
                List<String> stops = stops(line, direction);
                if (line.busRoute.equals(number) && stops.get(0).equals(begin)
                        && stops.get(stops.size() - 1).equals(end)) {
                    return coming(line, direction, stopNumber(line, stops.indexOf(station) + 1));
                }
            }
        }
        throw ApiException.badRequest("没有" + begin + "开往" + end + "的" + number + "路");
    }

    private static List<Map<String, String>> coming(Line line, String direction, int zdbh) {
        List<Bus> coming = new ArrayList<>();
        for (Bus bus : buses(line, direction)) {
            if (away(bus, zdbh) >= 0) {
                coming.add(bus);
            }
        }
        coming.sort(Comparator.comparingInt(bus -> away(bus, zdbh)));
        List<Map<String, String>> answer = new ArrayList<>();
        for (Bus bus : coming) {
            int away = away(bus, zdbh);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("stationNum", String.valueOf(away));
            item.put("station", stops(line, direction).get(bus.stop - 1));
            item.put("time", "约" + Math.max(1, away * line.minutesPerStop) + "分钟");
            item.put("licensePlate", bus.plate);
            item.put("trafficJam", bus.road);
            answer.add(item);
        }
        return answer;
    }

    private static LineAtStop lineAtStop(Line line, String direction, int zdbh) {
        List<String> stops = stops(line, direction);
        LineAtStop item = new LineAtStop();
        item.route = line.route;
        item.busRoute = line.busRoute;
        item.busXlbh = line.xlbh;
        item.routeDirection = direction;
        item.beginStation = stops.get(0);
        item.endStation = stops.get(stops.size() - 1);
        item.beginTime = line.beginTime;
        item.endTime = line.endTime;
        item.zdbh = String.valueOf(zdbh);
        item.busstopName = stops.get(zdbh - 1);
        item.count = String.valueOf(stopsAway(line, direction, zdbh));
        return item;
    }

    /** Stops the nearest bus coming to stop zdbh still has to pass: 0 when arriving, -1 when none comes. */
    private static int stopsAway(Line line, String direction, int zdbh) {
        int nearest = -1;
        for (Bus bus : buses(line, direction)) {
            int away = away(bus, zdbh);
            if (away >= 0 && (nearest < 0 || away < nearest)) {
                nearest = away;
            }
        }
        return nearest;
    }

    /** Stops between the bus and stop zdbh; negative once it has left that stop. */
    private static int away(Bus bus, int zdbh) {
        return zdbh - bus.stop - (AT_STOP.equals(bus.state) ? 0 : 1);
    }

    private static List<Bus> buses(Line line, String direction) {
        List<Bus> buses = new ArrayList<>();
        for (Bus bus : line.buses) {
            if (bus.direction.equals(direction)) {
                buses.add(bus);
            }
        }
        return buses;
    }

    private static List<String> stops(Line line, String direction) {
        List<String> stops = new ArrayList<>(line.stops);
        if (DOWN.equals(direction)) {
            Collections.reverse(stops);
        } else if (!UP.equals(direction)) {
            throw ApiException.badRequest("线路方向只有上行和下行");
        }
        return stops;
    }

    private static int stopNumber(Line line, int zdbh) {
        if (zdbh < 1 || zdbh > line.stops.size()) {
            throw ApiException.badRequest(line.busRoute + "路没有这个站点");
        }
        return zdbh;
    }

    private static Line line(Exchange info, String xlbh) {
        for (Line line : data(info).lines) {
            if (line.xlbh.equals(xlbh)) {
                return line;
            }
        }
        throw ApiException.badRequest("没有这条线路");
    }

    private static Data data(Exchange info) {
        return info.data().get("bus", Data.class);
    }

    private static double number(Map<String, String> params, String name) {
        try {
            return Double.parseDouble(params.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw ApiException.badRequest("参数" + name + "不是数字");
        }
    }

    /** A value the app URL-encodes before its form encoding: decoded once more. */
    private static String encoded(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw ApiException.badRequest("缺少参数" + name);
        }
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
