/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes for provident-fund accounts: binding one to the signed-in user (Accounts.Account.prfNo),
 * online registration and password reset confirmed by a code sent to the phone, the account's
 * basic message, its loan and its records by year. The funds come from provident.json; their
 * passwords and phones change in memory while the server runs.
 */
final class ProvidentRoutes implements Routes {

    /** provident.json: one fund account; password null while it is not registered online. */
    static final class Fund {
        String prfNo;
        String idcard;
        String name;
        String password;
        String phone;
        String unit;
        String status;
        double wagebase;
        double unitpay;
        double personpay;
        /** The balance now, after the last record. */
        double balance;
        List<Record> records;
        Loan loan;
    }

    /** One movement of a fund; type "0" is an expense, any other an income. */
    static final class Record {
        String dateTime;
        double money;
        String type;
        String remark;
    }

    /** A fund loan, repaid monthly from the month after beginDate; repayMode 等额本息 or 等额本金. */
    static final class Loan {
        String contractNO;
        double amount;
        int months;
        String beginDate;
        double annualRate;
        String repayMode;
    }

    /** A code sent to a phone, for one step of one fund ("register" or "reset"). */
    private record Pending(String code, String purpose, String idcard) {
    }

    static final int NOT_BOUND = 410;
    private static final String EXPENSE = "0";
    private static final String PASSWORD = "[A-Za-z0-9]{6,20}";

    private final Map<String, Pending> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Map<String, Fund> funds;

    @Override
    public void register(RouteTable table) {
        table.app("user/prf/prfAccountLogin", this::bind);
        table.app("user/prf/registerPrfAccount", this::registerAccount);
        table.app("user/prf/resetPrfPassword", this::resetPassword);
        table.app("user/prf/findPrfbasicMessage", this::basicMessage);
        table.app("user/prf/findPrfCreditRecord", this::creditRecord);
        table.app("user/prf/findPrfRecord", this::records);
        table.app("user/prf/prfReleaseBound", this::releaseBound);
    }

    /** The last code sent to this phone, or null. */
    synchronized String lastCode(String phone) {
        Pending pending = codes.get(phone);
        return pending == null ? null : pending.code;
    }

    /** token, idcard, prfPwd → binds the fund to the user; data{prfNo}. */
    private synchronized Object bind(Map<String, String> params, Exchange info) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        Fund fund = fund(info, params.get("idcard"));
        if (fund.password == null) {
            throw ApiException.badRequest("该公积金账户尚未注册，请先注册");
        }
        if (!fund.password.equals(params.get("prfPwd"))) {
            throw ApiException.badRequest("公积金密码错误");
        }
        account.prfNo = fund.prfNo;
        return Map.of("prfNo", fund.prfNo);
    }

    /**
     * name (URL-encoded by the app), idCard, phone, password: sends a code to the phone;
     * with idcode, the code sent confirms the registration and the password is set.
     */
    private synchronized Object registerAccount(Map<String, String> params, Exchange info) {
        Fund fund = owner(info, params);
        if (fund.password != null) {
            throw ApiException.badRequest("该公积金账户已注册，请直接绑定");
        }
        String phone = params.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) {
            throw ApiException.badRequest("手机号码格式不正确");
        }
        String password = params.getOrDefault("password", "");
        if (!password.matches(PASSWORD)) {
            throw ApiException.badRequest("密码：请输入6-20位的字母、数字");
        }
        if (!confirm(params, "register", fund)) {
            return null;
        }
        fund.password = password;
        fund.phone = phone;
        codes.remove(phone);
        return null;
    }

    /**
     * name, idCard, phone: sends a code to the fund's phone; with idcode, checks the code; with
     * idcode, recode and rrecode, sets the new password.
     */
    private synchronized Object resetPassword(Map<String, String> params, Exchange info) {
        Fund fund = owner(info, params);
        if (fund.password == null) {
            throw ApiException.badRequest("该公积金账户尚未注册，请先注册");
        }
        String phone = params.getOrDefault("phone", "");
        if (!phone.equals(fund.phone)) {
            throw ApiException.badRequest("手机号码与预留号码不符");
        }
        if (!confirm(params, "reset", fund) || params.get("recode") == null) {
            return null;
        }
        String password = params.get("recode");
        if (!password.equals(params.get("rrecode"))) {
            throw ApiException.badRequest("两次输入密码不一致");
        }
        if (!password.matches(PASSWORD)) {
            throw ApiException.badRequest("密码：请输入6-20位的字母、数字");
        }
        fund.password = password;
        codes.remove(phone);
        return null;
    }

    /** token → data{unit, status, idcard, wagebase, name, unitpay, personpay, money, totalMoney}. */
    private synchronized Object basicMessage(Map<String, String> params, Exchange info) {
        Fund fund = bound(info, params);
        return Map.of("unit", fund.unit, "status", fund.status, "idcard", fund.idcard, "name", fund.name,
                "wagebase", fund.wagebase, "unitpay", fund.unitpay, "personpay", fund.personpay,
                "money", round(fund.unitpay + fund.personpay), "totalMoney", fund.balance);
    }

    /**
     * token → data{contractNO, loanamount, loantime, lbeginDate, repayMode, principal, interest,
     * loanBalance} as of today: this month's principal and interest and the balance still owed;
     * no data when the fund has no loan.
     */
    private synchronized Object creditRecord(Map<String, String> params, Exchange info) {
        Loan loan = bound(info, params).loan;
        if (loan == null) {
            return null;
        }
        LocalDate begin = LocalDate.parse(loan.beginDate);
        int paid = (int) Math.min(loan.months, Math.max(0, ChronoUnit.MONTHS.between(begin, LocalDate.now())));
        double rate = loan.annualRate / 12;
        double owed;
        double principal;
        if ("等额本金".equals(loan.repayMode)) {
            principal = loan.amount / loan.months;
            owed = loan.amount - principal * paid;
        } else {
            double growth = Math.pow(1 + rate, paid);
            double installment = loan.amount * rate * Math.pow(1 + rate, loan.months)
                    / (Math.pow(1 + rate, loan.months) - 1);
            owed = loan.amount * growth - installment * (growth - 1) / rate;
            principal = installment - owed * rate;
        }
        boolean repaid = paid == loan.months;
        return Map.of("contractNO", loan.contractNO, "loanamount", loan.amount, "loantime", loan.months,
                "lbeginDate", loan.beginDate, "repayMode", loan.repayMode,
                "principal", repaid ? 0 : round(principal), "interest", repaid ? 0 : round(owed * rate),
                "loanBalance", repaid ? 0 : round(owed));
    }

    /** token, year → data[{dateTime, money, type, remark, balance}]: that year's records, newest first. */
    private synchronized Object records(Map<String, String> params, Exchange info) {
        Fund fund = bound(info, params);
        String year = params.getOrDefault("year", "");
        if (!year.matches("\\d{4}")) {
            throw ApiException.badRequest("请选择查询年份");
        }
        List<Record> newestFirst = new ArrayList<>(fund.records);
        newestFirst.sort(Comparator.comparing((Record record) -> record.dateTime).reversed());
        List<Map<String, String>> data = new ArrayList<>();
        double balance = fund.balance;
        for (Record record : newestFirst) {
            if (record.dateTime.startsWith(year + "-")) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("dateTime", record.dateTime);
                row.put("money", money(record.money));
                row.put("type", record.type);
                row.put("remark", record.remark);
                row.put("balance", money(balance));
                data.add(row);
            }
            balance += EXPENSE.equals(record.type) ? record.money : -record.money;
        }
        return data;
    }

    /** token → the user's fund is no longer bound. */
    private synchronized Object releaseBound(Map<String, String> params, Exchange info) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        if (account.prfNo == null) {
            throw new ApiException(NOT_BOUND, "您尚未绑定公积金账户");
        }
        account.prfNo = null;
        return null;
    }

    /** The funds by ID card, read from provident.json at the first request. */
    private Map<String, Fund> funds(Exchange info) {
        if (funds == null) {
            funds = new LinkedHashMap<>();
            List<Fund> list = info.data().get("provident", new TypeToken<List<Fund>>() { }.getType());
            for (Fund fund : list) {
                funds.put(fund.idcard, fund);
            }
        }
        return funds;
    }

    /** The fund of this ID card; an unknown one is refused. */
    private Fund fund(Exchange info, String idcard) {
        Fund fund = idcard == null ? null : funds(info).get(idcard.trim().toUpperCase(Locale.ROOT));
        if (fund == null) {
            throw ApiException.badRequest("未查询到该身份证号的公积金账户");
        }
        return fund;
    }

    /** The fund of idCard, whose holder is name (which the app sends URL-encoded). */
    private Fund owner(Exchange info, Map<String, String> params) {
        Fund fund = fund(info, params.get("idCard"));
        String name = URLDecoder.decode(params.getOrDefault("name", ""), StandardCharsets.UTF_8);
        if (!fund.name.equals(name.trim())) {
            throw ApiException.badRequest("姓名与身份证号不符");
        }
        return fund;
    }

    /** The fund bound to the token's user; none bound is answered with code 410. */
    private Fund bound(Exchange info, Map<String, String> params) {
        Accounts.Account account = info.accounts().require(params.get("token"));
        for (Fund fund : funds(info).values()) {
            if (fund.prfNo.equals(account.prfNo)) {
                return fund;
            }
        }
        throw new ApiException(NOT_BOUND, "您尚未绑定公积金账户");
    }

    /**
     * Without idcode, sends a new code to the phone and answers false; with one, answers true
     * when it is the code last sent to the phone for this purpose and fund, else refuses it.
     */
    private boolean confirm(Map<String, String> params, String purpose, Fund fund) {
        String phone = params.get("phone");
        String idcode = params.get("idcode");
        if (idcode == null || idcode.isEmpty()) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, new Pending(code, purpose, fund.idcard));
            System.out.println("公积金验证码 " + phone + ": " + code);
            return false;
        }
        Pending pending = codes.get(phone);
        if (pending == null || !pending.code.equals(idcode.trim()) || !pending.purpose.equals(purpose)
                || !pending.idcard.equals(fund.idcard)) {
            throw ApiException.badRequest("验证码错误");
        }
        return true;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
