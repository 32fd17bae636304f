/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes for agency biddings (agency.json): agents (intermediaries, and project owners of
 * CompanyType "企业法人") and the owners' biddings with state, offers and winner. Like the city's
 * server, the list endpoints answer data as JSON text inside a string, of rows whose values are
 * strings, and take the username and state the app URL-encodes before the form does.
 */
final class AgencyRoutes implements Routes {

    static final class Data {
        List<Agent> agents;
        List<Bidding> biddings;
    }

    static final class Agent {
        String username;
        String password;
        String userId;
        String telephoneNumber;
        String LoginType;
        String CompanyName;
        String CompanyType;
        String CompanySerialNumber;
        String CompanyAddress;
        String CompanyScope;
        String OrganizationNumber;
        String CompanyRegOrg;
        String CompanyRegNumber;
        /** An intermediary's profile: basic info, detail texts (HTML) and main business rows. */
        Map<String, String> basic;
        Map<String, String> detail;
        List<Map<String, String>> business;
        /** A project owner's profile. */
        Map<String, String> project;
    }

    static final class Bidding {
        String unid;
        String ownerId;
        String title;
        String proj_name;
        String unit_man;
        String unit_phone;
        String matter_name;
        String dept_name;
        String project_time;
        String project_time_type;
        String ublicity_time;
        String bidding_content;
        String release_time;
        /** One of {@link #STATES}' keys. */
        String state;
        /** The agentId of the chosen offer, once ended. */
        String winner;
        List<Offer> offers;
    }

    static final class Offer {
        String agentId;
        String offer_amount;
        String promise_time;
        String promise_time_type;
    }

    /** The server's states and the names the owner's tabs give them. */
    private static final Map<String, String> STATES = new LinkedHashMap<>();

    static {
        String[][] states = {{"待审", "审核中"}, {"发布", "已发布"}, {"结束", "已结束"}, {"草稿", "草稿箱"},
                {"撤销申请中", "撤销中"}, {"撤销", "已撤销"}, {"作废", "已作废"}};
        for (String[] state : states) {
            STATES.put(state[0], state[1]);
        }
    }

    private static final String OPEN = "发布";

    @Override
    public void register(RouteTable table) {
        table.app("agentLogin", this::agentLogin);
        table.app("showBidding", (params, info) -> {
            agent(info, params);
            return rows(showBidding(data(info)));
        });
        table.app("getOfferProjByUserId", (params, info) -> rows(offered(data(info), agent(info, params), params)));
        table.app("getBasicInfoOfAgencyByUserId", (params, info) -> rows(Arrays.asList(agent(info, params).basic)));
        table.app("getDetailInfoOfAgencyByUserId", (params, info) -> rows(Arrays.asList(agent(info, params).detail)));
        table.app("getAllBusinessByUserId", (params, info) -> rows(agent(info, params).business));
        table.app("getAllBiddByUserId", (params, info) -> rows(ownBiddings(data(info), agent(info, params), params)));
        table.app("getBiddByUnid", (params, info) -> rows(Arrays.asList(bidding(data(info), params.get("unid")))));
        table.app("getProjectInfoByUserId", (params, info) -> rows(Arrays.asList(agent(info, params).project)));
    }

    private static Data data(Exchange info) {
        return info.data().get("agency", Data.class);
    }

    /** The rows as the app reads them: JSON text in a string; null rows (no profile) are refused. */
    private static String rows(List<Map<String, String>> rows) {
        if (rows == null || rows.contains(null)) {
            throw ApiException.badRequest("没有相关信息");
        }
        return Reply.GSON.toJson(rows);
    }

    /** username (URL-encoded by the app), password → data{userId, telephoneNumber, Company...}. */
    private Object agentLogin(Map<String, String> params, Exchange info) {
        String username = decode(params.get("username"));
        for (Agent agent : data(info).agents) {
            if (agent.username.equals(username) && agent.password.equals(params.get("password"))) {
                JsonObject answer = Reply.GSON.toJsonTree(agent).getAsJsonObject();
                for (String profile : new String[] {"username", "password", "basic", "detail", "business", "project"}) {
                    answer.remove(profile);
                }
                return answer;
            }
        }
        throw ApiException.badRequest("用户名或密码错误");
    }

    private static Agent agent(Exchange info, Map<String, String> params) {
        String userId = params.get("userId");
        for (Agent agent : data(info).agents) {
            if (agent.userId.equals(userId)) {
                return agent;
            }
        }
        throw ApiException.badRequest("用户不存在");
    }

    private static Agent agentById(Data data, String userId) {
        return data.agents.stream().filter(agent -> agent.userId.equals(userId)).findFirst().orElseThrow();
    }

    /** The published biddings, newest first: proj_name, unit_name, bidding_time, project_time(_type). */
    private static List<Map<String, String>> showBidding(Data data) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Bidding bidding : newestFirst(data.biddings)) {
            if (OPEN.equals(bidding.state)) {
                Map<String, String> row = row(data, bidding);
                row.put("bidding_time", bidding.release_time);
                row.put("project_time", bidding.project_time);
                row.put("project_time_type", bidding.project_time_type);
                rows.add(row);
            }
        }
        return rows;
    }

    /** One page (curPage, pageSize) of the biddings the agent offered on, with offerNum and states. */
    private static List<Map<String, String>> offered(Data data, Agent agent, Map<String, String> params) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Bidding bidding : newestFirst(data.biddings)) {
            if (bidding.offers.stream().anyMatch(offer -> offer.agentId.equals(agent.userId))) {
                Map<String, String> row = row(data, bidding);
                row.put("release_time", bidding.release_time);
                row.put("ublicity_time", bidding.ublicity_time);
                row.put("offerNum", String.valueOf(bidding.offers.size()));
                row.put("states", STATES.get(bidding.state));
                rows.add(row);
            }
        }
        return Paging.page(rows, params.get("curPage"), params.get("pageSize"));
    }

    /** One page of the owner's biddings in the state asked for (URL-encoded by the app). */
    private static List<Map<String, String>> ownBiddings(Data data, Agent owner, Map<String, String> params) {
        String state = decode(params.get("state"));
        if (!STATES.containsKey(state)) {
            throw ApiException.badRequest("状态不正确");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Bidding bidding : newestFirst(data.biddings)) {
            if (bidding.ownerId.equals(owner.userId) && bidding.state.equals(state)) {
                rows.add(Map.of("unid", bidding.unid, "title", bidding.title, "states", STATES.get(state)));
            }
        }
        return Paging.page(rows, params.get("curPage"), params.get("pageSize"));
    }

    /** A bidding in full; an ended one also with its winner's offer and the winning agency's contacts. */
    private static Map<String, String> bidding(Data data, String unid) {
        for (Bidding bidding : data.biddings) {
            if (bidding.unid.equals(unid)) {
                Map<String, String> row = row(data, bidding);
                JsonObject fields = Reply.GSON.toJsonTree(bidding).getAsJsonObject();
                for (String field : new String[] {"title", "unit_man", "unit_phone", "matter_name", "dept_name",
                        "project_time", "project_time_type", "ublicity_time", "bidding_content", "release_time"}) {
                    row.put(field, fields.get(field).getAsString());
                }
                row.put("states", STATES.get(bidding.state));
                for (Offer offer : bidding.offers) {
                    if (offer.agentId.equals(bidding.winner)) {
                        Map<String, String> agency = agentById(data, offer.agentId).basic;
                        row.put("agency_name", agency.get("unit_name"));
                        row.put("unit_linkman", agency.get("unit_linkman"));
                        row.put("unit_linkman_moblie", agency.get("unit_linkman_mobile"));
                        row.put("unit_linkman2", agency.get("unit_linkman2"));
                        row.put("unit_linkman_moblie2", agency.get("unit_linkman_mobile2"));
                        row.put("offer_amount", offer.offer_amount);
                        row.put("promise_time", offer.promise_time);
                        row.put("promise_time_type", offer.promise_time_type);
                    }
                }
                return row;
            }
        }
        throw ApiException.badRequest("竞价信息不存在");
    }

    /** unid, proj_name and the owner's unit_name. */
    private static Map<String, String> row(Data data, Bidding bidding) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("unid", bidding.unid);
        row.put("proj_name", bidding.proj_name);
        row.put("unit_name", agentById(data, bidding.ownerId).project.get("unit_name"));
        return row;
    }

    private static List<Bidding> newestFirst(List<Bidding> biddings) {
        List<Bidding> sorted = new ArrayList<>(biddings);
        sorted.sort(Comparator.comparing((Bidding bidding) -> bidding.release_time).reversed());
        return sorted;
    }

    /** The app URL-encodes these values itself; the form decoding leaves that encoding. */
    static String decode(String text) {
        return text == null ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
