/* Part of the shop server stand-in: the member's wallet ("vip"): balance and earnings, withdrawals,
 * the balance ledger, the team and the share posters. */
package shopserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class VipApi {
    private VipApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("vip", r -> HomeApi.vip(store, r));
        server.on("vip/tixian", r -> {
            Store.Member m = r.member();
            double amount;
            try {
                amount = Double.parseDouble(r.param("tx_money").trim());
            } catch (NumberFormatException e) {
                throw new ShopServer.Refusal("请输入提现金额");
            }
            if (amount < Double.parseDouble(store.min_money)) throw new ShopServer.Refusal("最低" + store.min_money + "元起提");
            if (amount > m.vip_money + 1e-9) throw new ShopServer.Refusal("可提现余额不足");
            Store.Entry e = new Store.Entry();
            if ("1".equals(r.param("tx_type"))) {
                e.name = r.required("name", "请填写您的姓名");
                e.tel = r.required("tel", "请填写您支付宝绑定的手机号");
                e.mx_from = "提现到支付宝";
                m.zfb_name = e.name;
                m.zfb_tel = e.tel;
            } else if ("2".equals(r.param("tx_type"))) {
                e.bank = r.required("bank", "请填写开户行名称");
                e.bankuser = r.required("bankuser", "请填写持卡人姓名");
                e.banknumber = r.required("banknumber", "请填写银行卡号");
                e.mx_from = "提现到银行卡";
                m.bank = e.bank;
                m.bankuser = e.bankuser;
                m.banknumber = e.banknumber;
            } else {
                throw new ShopServer.Refusal("请选择提现方式");
            }
            m.vip_money = round(m.vip_money - amount);
            e.mx_id = store.newId();
            e.vip_id = m.vip_id;
            e.mx_type = 2;
            e.tx_type = Integer.parseInt(r.param("tx_type"));
            e.state = 1;
            e.amount = round(amount);
            e.mx_addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            e.number = "TX" + e.mx_addtime.replaceAll("\\D", "") + e.mx_id;
            store.entries.add(e);
            return new ShopServer.Reply("提现申请已提交，请等待审核", null);
        });
        server.on("vip/money_mx", r -> {
            Store.Member m = r.member();
            String type = r.param("type");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Entry e : newestFirst(store, m)) {
                boolean wanted;
                switch (type) {
                    case "1": wanted = e.mx_type == 1; break;
                    case "2": wanted = e.mx_type == 2; break;
                    case "3": wanted = e.mx_type == 2 && e.tx_type != 0; break;
                    default: wanted = true;
                }
                if (!wanted) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("mx_id", e.mx_id);
                row.put("money", (e.mx_type == 1 ? "+" : "-") + money(e.amount));
                row.put("mx_addtime", e.mx_addtime);
                row.put("mx_beizhu", e.mx_beizhu);
                row.put("mx_from", e.mx_from);
                row.put("mx_type", e.mx_type);
                row.put("tx_type", e.tx_type);
                row.put("state", e.state);
                row.put("number", e.number);
                Store.Member from = store.memberById(e.from_vip_id);
                row.put("userlogo", from == null ? "" : from.vip_userlogo);
                row.put("username", from == null ? "" : from.vip_username);
                list.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", ProductApi.page(list, r.param("page")));
            return data;
        });
        server.on("vip/tixian_xx", r -> {
            Store.Member m = r.member();
            for (Store.Entry e : store.entries) {
                if (!e.vip_id.equals(m.vip_id) || !e.mx_id.equals(r.param("mx_id"))) continue;
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("jiaoyi_type", e.mx_type == 1 ? "佣金收入" : e.tx_type == 0 ? "余额支付" : e.tx_type == 1 ? "支付宝提现" : "银行卡提现");
                data.put("jiaoyi_number", e.number);
                data.put("mx_num", (e.mx_type == 1 ? "+" : "-") + money(e.amount));
                data.put("mx_from", e.mx_from);
                data.put("mx_type", e.mx_type);
                data.put("tx_type", e.tx_type);
                data.put("state", e.state);
                data.put("mx_beizhu", e.mx_beizhu);
                data.put("mx_addtime", e.mx_addtime);
                data.put("number", e.number);
                return data;
            }
            throw new ShopServer.Refusal("该明细不存在");
        });
        server.on("vip/team", r -> {
            Store.Member m = r.member();
            List<Map<String, Object>> team = new ArrayList<>();
            for (Store.Member t : store.members) {
                if (!m.vip_id.equals(t.vip_fid)) continue;
                int orders = 0;
                double orderMoney = 0, yongjin = 0;
                for (Store.Entry e : store.entries) {
                    if (e.vip_id.equals(m.vip_id) && e.mx_type == 1 && t.vip_id.equals(e.from_vip_id)) {
                        orders++;
                        orderMoney += e.order_money;
                        yongjin += e.amount;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("vip_id", t.vip_id);
                row.put("vip_nikename", t.vip_username);
                row.put("vip_userlogo", t.vip_userlogo);
                row.put("vip_addtime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(t.vip_addtime * 1000)));
                row.put("order_num", String.valueOf(orders));
                row.put("order_money", money(orderMoney));
                row.put("yongjin_price", money(yongjin));
                team.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("team", ProductApi.page(team, r.param("page")));
            return data;
        });
        server.on("vip/ewm", r -> {
            Store.Member m = r.member();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ewm", "upload/ewm/" + m.vip_id + ".png");
            data.put("haibao", store.posters);
            return data;
        });
    }

    /** The member's data as PersonalBean reads it: balance, earnings, team size, withdrawal settings. */
    static Map<String, Object> personal(Store store, Store.Member m) {
        double yongjin = 0, tixian = 0, yesterday = 0;
        String day = LocalDate.now().minusDays(1).toString();
        int team = 0;
        for (Store.Entry e : store.entries) {
            if (!e.vip_id.equals(m.vip_id)) continue;
            if (e.mx_type == 1) {
                yongjin += e.amount;
                if (e.mx_addtime.startsWith(day)) yesterday += e.amount;
            } else if (e.tx_type != 0 && e.state != 3) {
                tixian += e.amount;
            }
        }
        for (Store.Member t : store.members) if (m.vip_id.equals(t.vip_fid)) team++;

        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("vip_id", Integer.parseInt(m.vip_id));
        vip.put("vip_tel", m.vip_tel);
        vip.put("vip_username", m.vip_username);
        vip.put("vip_nikename", m.vip_nikename);
        vip.put("vip_userlogo", m.vip_userlogo);
        vip.put("gsname", m.gsname);
        vip.put("vip_money", money(m.vip_money));
        vip.put("vip_addtime", m.vip_addtime);
        vip.put("vip_fid", m.vip_fid.isEmpty() ? 0 : Integer.parseInt(m.vip_fid));
        vip.put("vip_level", String.valueOf(m.dengji));

        Map<String, Object> money = new LinkedHashMap<>();
        money.put("tixian", round(tixian));
        money.put("yesterday", round(yesterday));
        money.put("yongjin", round(yongjin));
        money.put("url", store.share_url + m.vip_id);

        Map<String, Object> zhifubao = new LinkedHashMap<>();
        zhifubao.put("name", m.zfb_name);
        zhifubao.put("tel", m.zfb_tel);
        Map<String, Object> bank = new LinkedHashMap<>();
        bank.put("bank", m.bank);
        bank.put("bankuser", m.bankuser);
        bank.put("banknumber", m.banknumber);
        Map<String, Object> tx = new LinkedHashMap<>();
        tx.put("min_money", store.min_money);
        tx.put("zhifubao", zhifubao);
        tx.put("bank", bank);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vip", vip);
        data.put("team", team);
        data.put("money", money);
        data.put("tixian", tx);
        data.put("vip_level", level(store, m));
        return data;
    }

    private static List<Store.Entry> newestFirst(Store store, Store.Member m) {
        List<Store.Entry> mine = new ArrayList<>();
        for (Store.Entry e : store.entries) if (e.vip_id.equals(m.vip_id)) mine.add(0, e);
        return mine;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** PersonalBean.vip_level (model VipLevelBean): the member's level and the next one up. */
    static Map<String, Object> level(Store store, Store.Member member) {
        Store.Level current = null;
        Store.Level next = null;
        for (Store.Level level : store.levels) {
            if (level.dengji == member.dengji) current = level;
            if (level.dengji > member.dengji && (next == null || level.dengji < next.dengji)) next = level;
        }
        if (current == null) return null;
        if (next == null) next = current;
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("dengji", current.dengji);
        bean.put("title", current.title);
        bean.put("img", current.img);
        bean.put("zhekou", current.zhekou);
        bean.put("year_paymoney", member.year_paymoney);
        bean.put("next_level", next.dengji);
        bean.put("next_paymoney", next.paymoney);
        return bean;
    }
}
