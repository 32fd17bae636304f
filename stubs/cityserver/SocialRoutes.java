/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes for social-security accounts (social.json): binding one to the signed-in user by its
 * number and ID card, its balances, a month's contributions worked out from the contribution
 * base and the rates, and a month's account records with the running balance.
 */
final class SocialRoutes implements Routes {

    /** The five insurances: the key in the data and the app's fields, and the records' insureType. */
    private static final String[][] INSURANCES = {
            {"medical", "医疗保险"}, {"provide", "养老保险"}, {"bear", "生育保险"},
            {"unemploy", "失业保险"}, {"injury", "工伤保险"}};

    /** The months as the app writes them, "2026-6" or "2026-12". */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-M");

    private static final String SPENT = "支出";

    /** The answer's code when the user has no account bound. */
    private static final int NOT_BOUND = 410;

    /** social.json. */
    static final class Data {
        Map<String, Map<String, Double>> rates;
        List<SsfAccount> accounts;
    }

    static final class SsfAccount {
        String ssfNo;
        String idcard;
        String cardNo;
        String name;
        String photo;
        String grade;
        String company;
        String since;
        String paidThrough;
        List<Base> bases;
        Map<String, Double> opening;
        List<Record> records;
    }

    /** The contribution base from a month on. */
    static final class Base {
        String from;
        double base;
    }

    static final class Record {
        String dateTime;
        String insureType;
        String type;
        double money;
    }

    /** The social-security number bound to each user. */
    private final Map<Accounts.Account, String> bound = new HashMap<>();

    @Override
    public void register(RouteTable table) {
        table.app("user/ssf/ssfAccountLogin", this::bind);
        table.app("user/ssf/ssfReleaseBound", this::release);
        table.app("user/ssf/findSsfMessage", this::message);
        table.app("user/ssf/findSsfDetail", this::detail);
        table.app("user/ssf/findSsfRecord", this::record);
    }

    private static Data data(Exchange info) {
        return info.data().get("social", Data.class);
    }

    private static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static YearMonth month(String text) {
        try {
            return YearMonth.parse(text == null ? "" : text.trim(), MONTH);
        } catch (DateTimeParseException e) {
            throw ApiException.badRequest("月份格式不对：" + text);
        }
    }

    /** token, ssfNo, idcard → binds the account whose number and ID card both match. */
    private Object bind(Map<String, String> params, Exchange info) {
        Accounts.Account user = info.accounts().require(params.get("token"));
        String ssfNo = params.getOrDefault("ssfNo", "").trim();
        String idcard = params.getOrDefault("idcard", "").trim();
        for (SsfAccount account : data(info).accounts) {
            if (account.ssfNo.equals(ssfNo) && account.idcard.equalsIgnoreCase(idcard)) {
                synchronized (bound) {
                    bound.put(user, ssfNo);
                }
                return null;
            }
        }
        throw ApiException.badRequest("社保编号与身份证号不匹配");
    }

    /** The account bound to the token's user. */
    private SsfAccount boundAccount(Map<String, String> params, Exchange info) {
        Accounts.Account user = info.accounts().require(params.get("token"));
        String ssfNo;
        synchronized (bound) {
            ssfNo = bound.get(user);
        }
        for (SsfAccount account : data(info).accounts) {
            if (account.ssfNo.equals(ssfNo)) {
                return account;
            }
        }
        throw new ApiException(NOT_BOUND, "尚未绑定社保卡");
    }

    /** token → unbinds the user's account. */
    private Object release(Map<String, String> params, Exchange info) {
        Accounts.Account user = info.accounts().require(params.get("token"));
        synchronized (bound) {
            if (bound.remove(user) == null) {
                throw new ApiException(NOT_BOUND, "尚未绑定社保卡");
            }
        }
        return null;
    }

    /** Each record with the balance of its insurance after it, from the opening balances on. */
    private static List<Map<String, String>> ledger(SsfAccount account, Map<String, Double> balances) {
        balances.putAll(account.opening);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Record record : account.records) {
            String key = null;
            for (String[] insurance : INSURANCES) {
                if (insurance[1].equals(record.insureType)) {
                    key = insurance[0];
                }
            }
            double money = SPENT.equals(record.type) ? -record.money : record.money;
            balances.merge(key, money, Double::sum);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("dateTime", record.dateTime);
            row.put("insureType", record.insureType);
            row.put("type", record.type);
            row.put("money", money(money));
            row.put("balance", money(balances.get(key)));
            rows.add(row);
        }
        return rows;
    }

    /** token → the bound account's holder, numbers and the five balances. */
    private Object message(Map<String, String> params, Exchange info) {
        SsfAccount account = boundAccount(params, info);
        Map<String, Double> balances = new HashMap<>();
        ledger(account, balances);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("name", account.name);
        data.put("ssfNo", account.ssfNo);
        data.put("cardNo", account.cardNo);
        data.put("idcard", account.idcard);
        data.put("photo", info.url(account.photo));
        data.put("grade", account.grade);
        data.put("company", account.company);
        for (String[] insurance : INSURANCES) {
            data.put(insurance[0] + "Account", money(balances.get(insurance[0])));
        }
        return data;
    }

    /**
     * token, yearMonth → the month's contributions: each insurance's company and personal part
     * (base × rate), their totals, and status "0" when paid (through paidThrough), else "1".
     */
    private Object detail(Map<String, String> params, Exchange info) {
        SsfAccount account = boundAccount(params, info);
        YearMonth month = month(params.get("yearMonth"));
        if (month.isBefore(month(account.since))) {
            throw ApiException.badRequest("该月没有参保记录");
        }
        double base = 0;
        for (Base from : account.bases) {
            if (!month.isBefore(month(from.from))) {
                base = from.base;
            }
        }
        Map<String, Map<String, Double>> rates = data(info).rates;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("yearMonth", month.format(MONTH));
        data.put("status", month.isAfter(month(account.paidThrough)) ? "1" : "0");
        double companyTotal = 0;
        double personTotal = 0;
        for (String[] insurance : INSURANCES) {
            double company = base * rates.get(insurance[0]).get("company");
            double person = base * rates.get(insurance[0]).get("person");
            companyTotal += company;
            personTotal += person;
            data.put(insurance[0] + "Account",
                    Map.of("monthTotal", money(company + person), "company", money(company), "person", money(person)));
        }
        data.put("companyTotal", money(companyTotal));
        data.put("personTotal", money(personTotal));
        data.put("total", money(companyTotal + personTotal));
        return data;
    }

    /** token, yearMonth → the month's records, newest first, each with its balance after it. */
    private Object record(Map<String, String> params, Exchange info) {
        SsfAccount account = boundAccount(params, info);
        String prefix = month(params.get("yearMonth")).toString();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : ledger(account, new HashMap<>())) {
            if (row.get("dateTime").startsWith(prefix)) {
                rows.add(0, row);
            }
        }
        return rows;
    }
}
