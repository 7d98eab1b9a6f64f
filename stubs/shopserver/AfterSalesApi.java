/*
 * Part of the shop server stand-in: paying an order ("pay"), reviews ("order/order_pingjia", "product/pro_pl"),
 * after-sales requests ("order/order_shouhou") and parcel tracking ("order/order_wuliu").
 */
package shopserver;


import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AfterSalesApi {
    private AfterSalesApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("pay", r -> pay(store, r));
        server.on("order/order_pingjia", r -> review(store, r));
        server.on("product/pro_pl", r -> {
            Store.Product product = ProductApi.product(store, r.param("pro_id"));
            String tab = r.param("fen").trim();
            int[] counts = new int[4];
            List<Store.Review> found = new ArrayList<>();
            for (Store.Review review : store.reviews) {
                if (review.proid != product.id) continue;
                if (review.fen >= 1 && review.fen <= 3) counts[review.fen]++;
                if (tab.isEmpty() || tab.equals("0") || tab.equals(String.valueOf(review.fen))) found.add(review);
            }
            found.sort(Comparator.comparing((Store.Review v) -> v.addtime).thenComparingInt(v -> v.id).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Review review : ProductApi.page(found, r.param("page"))) {
                Store.Member author = store.memberById(String.valueOf(review.uid));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", review.id);
                row.put("proid", review.proid);
                row.put("orderid", review.orderid);
                row.put("uid", review.uid);
                row.put("fen", review.fen);
                row.put("remark", review.remark);
                row.put("img", review.img);
                row.put("addtime", review.addtime);
                row.put("username", author == null ? "" : author.vip_username);
                row.put("userlogo", author == null ? "" : author.vip_userlogo);
                list.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("very_good", counts[1]);
            data.put("good", counts[2]);
            data.put("baga", counts[3]);
            data.put("list", list);
            return data;
        });
        server.on("order/order_shouhou", r -> {
            Store.Order order = order(store, r);
            if (order.order_istk != 1) throw new ShopServer.Refusal("该订单不能申请售后");
            Store.Shouhou shouhou = new Store.Shouhou();
            shouhou.type = r.required("type", "请选择申请类型");
            shouhou.remark = r.required("remark", "请输入问题描述");
            shouhou.name = r.required("name", "请输入联系人姓名");
            shouhou.tel = r.required("tel", "请输入手机号码");
            shouhou.img = uploaded(store, r.param("img"));
            shouhou.id = Integer.parseInt(store.newId());
            shouhou.order_id = order.order_id;
            shouhou.uid = order.order_userid;
            shouhou.addtime = Store.time(System.currentTimeMillis());
            order.order_shouhou = shouhou;
            order.order_istk = 2;
            return new ShopServer.Reply("售后申请已提交，请等待处理", null);
        });
        server.on("order/order_wuliu", r -> {
            r.member();
            String number = r.param("wl_number").trim();
            Store.Tracking tracking = null;
            for (Store.Tracking t : store.trackings) {
                if (t.wl_number.equals(number) && (r.param("wl_name").trim().isEmpty() || t.wl_name.equals(r.param("wl_name").trim()))) tracking = t;
            }
            List<Map<String, Object>> steps = new ArrayList<>();
            if (tracking != null) {
                for (Store.TrackingStep step : tracking.steps) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("time", step.time);
                    row.put("ftime", step.time);
                    row.put("context", step.context);
                    row.put("areaCode", "");
                    row.put("areaName", step.areaName);
                    row.put("status", step.status);
                    steps.add(0, row);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("message", "ok");
            data.put("nu", number);
            data.put("ischeck", tracking == null ? "0" : tracking.ischeck);
            data.put("com", tracking == null ? r.param("wl_name") : tracking.wl_name);
            data.put("status", "200");
            data.put("data", steps);
            return data;
        });
    }

    /** Pays the member's unpaid order named by its number: paytype 3 from the balance, with a ledger line. */
    private static Object pay(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        Store.Member member = r.member();
        Store.Order order = null;
        for (Store.Order o : store.orders) {
            if (o.order_number.equals(r.param("ordernum").trim()) && o.order_userid == ProductApi.uid(member)) order = o;
        }
        if (order == null) throw new ShopServer.Refusal("订单不存在");
        if (order.order_status != 1) throw new ShopServer.Refusal("该订单不是待付款订单");
        switch (r.param("paytype").trim()) {
            case "3":
                break;
            case "1":
            case "2":
                throw new ShopServer.Refusal("正在开发中！");
            default:
                throw new ShopServer.Refusal("请选择支付方式");
        }
        BigDecimal amount = new BigDecimal(order.order_paymoney);
        BigDecimal balance = BigDecimal.valueOf(member.vip_money).setScale(2, RoundingMode.HALF_UP);
        if (balance.compareTo(amount) < 0) throw new ShopServer.Refusal("余额不足");
        member.vip_money = balance.subtract(amount).doubleValue();
        order.order_status = 2;
        order.order_fh_status = 1;
        order.order_ispay = 1;
        order.order_paytype = 3;
        Store.Entry e = new Store.Entry();
        e.mx_id = store.newId();
        e.vip_id = member.vip_id;
        e.mx_type = 2;
        e.tx_type = 0;
        e.amount = amount.doubleValue();
        e.mx_from = "余额支付订单";
        e.mx_addtime = Store.time(System.currentTimeMillis());
        e.number = order.order_number;
        store.entries.add(e);
        return new ShopServer.Reply("支付成功", null);
    }

    /** Stores one review per posted product of the received order (pj_json) and marks the order reviewed. */
    private static Object review(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        Store.Order order = order(store, r);
        if (order.order_status != 3 || order.order_ispj != 1) throw new ShopServer.Refusal("该订单不能评价");
        List<Map<String, String>> posted = r.jsonList("pj_json", "评价数据有误");
        if (posted == null || posted.isEmpty()) throw new ShopServer.Refusal("请填写评价内容");
        List<Store.Review> reviews = new ArrayList<>();
        for (Map<String, String> item : posted) {
            int proid = ProductApi.number(String.valueOf(item.get("proid")));
            boolean ordered = false;
            for (Store.OrderLine line : order.order_xx) if (line.list_proid == proid) ordered = true;
            if (!ordered) throw new ShopServer.Refusal("该商品不在订单中");
            Store.Review review = new Store.Review();
            review.fen = ProductApi.number(String.valueOf(item.get("fen")));
            if (review.fen < 1 || review.fen > 3) throw new ShopServer.Refusal("请选择评分");
            review.remark = item.get("remark") == null ? "" : item.get("remark").trim();
            if (review.remark.isEmpty()) throw new ShopServer.Refusal("请填写评价内容");
            review.img = uploaded(store, item.get("img") == null ? "" : item.get("img"));
            review.proid = proid;
            review.orderid = order.order_id;
            review.uid = order.order_userid;
            reviews.add(review);
        }
        for (Store.Review review : reviews) {
            review.id = Integer.parseInt(store.newId());
            review.addtime = Store.time(System.currentTimeMillis());
            store.reviews.add(review);
            Store.Product product = store.product(review.proid);
            if (product != null) product.pl_num++;
        }
        order.order_ispj = 2;
        return new ShopServer.Reply("评价成功", null);
    }

    /** The comma-separated pictures, each of which must have been uploaded. */
    private static String uploaded(Store store, String img) throws ShopServer.Refusal {
        for (String src : img.split(",")) {
            if (!src.isEmpty() && !store.uploads.containsKey(src)) throw new ShopServer.Refusal("图片不存在: " + src);
        }
        return img;
    }

    /** The member's order that the posted order_id names, or a refusal. */
    private static Store.Order order(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        int uid = ProductApi.uid(r.member());
        Store.Order order = store.order(ProductApi.number(r.param("order_id")));
        if (order == null || order.order_userid != uid) throw new ShopServer.Refusal("订单不存在");
        return order;
    }
}
