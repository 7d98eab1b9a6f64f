/* Part of the shop server stand-in: orders ("order"), a member's coupons ("coupon") and messages ("vip/news"). */
package shopserver;


import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderApi {
    private OrderApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("order/coupon_true", r -> {
            Store.Member member = r.member();
            BigDecimal price = money(r.param("order_price"));
            int count = 0;
            for (Store.Coupon c : store.coupons) {
                if (usable(c, member, price, ProductApi.number(r.param("merchantid")))) count++;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isCouponVvailable", count);
            return data;
        });
        server.on("order/orderadd", r -> orderadd(store, r));
        server.on("order/orderlist", r -> {
            int uid = ProductApi.uid(r.member());
            String status = r.param("order_status").trim();
            List<Store.Order> found = new ArrayList<>();
            for (Store.Order o : store.orders) {
                if (o.order_userid == uid && inTab(o, status)) found.add(o);
            }
            found.sort(Comparator.comparingInt((Store.Order o) -> -o.order_id));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Orderlist", ProductApi.page(found, r.param("page")));
            return data;
        });
        server.on("order/orderdata", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order", order(store, r));
            return data;
        });
        server.on("order/order_false", r -> {
            Store.Order order = order(store, r);
            if (order.order_status != 1) throw new ShopServer.Refusal("该订单不能取消");
            order.order_status = 4;
            // the goods go back on the shelf and the coupon back to the member
            for (Store.OrderLine line : order.order_xx) {
                Store.Product product = store.product(line.list_proid);
                Store.Spec spec = product == null ? null : product.spec(String.valueOf(line.list_pro_skuid));
                if (spec != null) spec.skukucun += line.list_num;
                if (product != null) product.pro_sales_ -= line.list_num;
            }
            for (Store.Coupon c : store.coupons) {
                if (order.coupon_id != 0 && c.coupon_user_id.equals(String.valueOf(order.coupon_id))) c.coupon_user_status = "1";
            }
            return new ShopServer.Reply("订单已取消", null);
        });
        server.on("order/order_shou", r -> {
            Store.Order order = order(store, r);
            if (order.order_status != 2 || order.order_fh_status != 2) throw new ShopServer.Refusal("该订单还不能确认收货");
            order.order_status = 3;
            order.order_ispj = 1;
            order.order_istk = 1;
            return new ShopServer.Reply("确认收货成功", null);
        });
        server.on("coupon/index", r -> {
            Store.Member member = r.member();
            String status = r.param("status").trim();
            int shop = ProductApi.number(r.param("merchantid"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Store.Coupon c : store.coupons) {
                if (!c.coupon_user_uid.equals(member.vip_id) || (c.merchant != 0 && c.merchant != shop)) continue;
                if (!status(c).equals(status)) continue;
                Map<String, Object> coupon = new LinkedHashMap<>();
                coupon.put("coupon_user_id", c.coupon_user_id);
                coupon.put("coupon_user_uid", c.coupon_user_uid);
                coupon.put("coupon_user_username", member.vip_username);
                coupon.put("coupon_user_cname", c.coupon_user_cname);
                coupon.put("coupon_user_money", c.coupon_user_money);
                coupon.put("coupon_user_price", c.coupon_user_price);
                coupon.put("coupon_user_status", status(c));
                coupon.put("coupon_user_addtime", c.coupon_user_addtime);
                coupon.put("coupon_user_lasttime", c.coupon_user_lasttime);
                coupon.put("merchant", c.merchant);
                found.add(coupon);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("usercoupon", ProductApi.page(found, r.param("page")));
            return data;
        });
        server.on("vip/news", r -> {
            int uid = ProductApi.uid(r.member());
            List<Store.News> found = new ArrayList<>();
            for (Store.News n : store.news) if (n.uid == uid) found.add(n);
            found.sort(Comparator.comparing((Store.News n) -> n.addtime).thenComparingInt(n -> n.id).reversed());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("news", ProductApi.page(found, r.param("page")));
            return data;
        });
    }

    /** An order made of the posted lines (prodata), delivered to the posted address, less the posted coupon. */
    private static Object orderadd(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        Store.Member member = r.member();
        int uid = ProductApi.uid(member);
        Store.Address address = null;
        for (Store.Address a : store.addresses) {
            if (a.vip_id == uid && a.id.equals(r.param("order_addressid").trim())) address = a;
        }
        if (address == null) throw new ShopServer.Refusal("还未选择地址哦！");
        List<Map<String, String>> posted = r.jsonList("prodata", "商品数据有误");
        if (posted == null || posted.isEmpty()) throw new ShopServer.Refusal("还未选择商品哦！");
        boolean flashSale = "2".equals(r.param("special_order"));
        Store.Order order = new Store.Order();
        order.order_id = Integer.parseInt(store.newId());
        order.order_number = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + order.order_id;
        BigDecimal total = BigDecimal.ZERO;
        Map<Store.Spec, Integer> taken = new LinkedHashMap<>();
        for (Map<String, String> line : posted) {
            Store.Product product = ProductApi.product(store, String.valueOf(line.get("proid")));
            Store.Spec spec = product.spec(String.valueOf(line.get("guigeid")));
            if (spec == null) throw new ShopServer.Refusal("请选择规格");
            int num = ProductApi.number(String.valueOf(line.get("num")));
            if (num < 1) throw new ShopServer.Refusal("最少购买1件哦！");
            taken.merge(spec, num, Integer::sum);
            if (taken.get(spec) > spec.skukucun) throw new ShopServer.Refusal(product.pro_title + "库存不足");
            String price = flashSale && !spec.skumsprice.isEmpty() ? spec.skumsprice : spec.skuprice;
            total = total.add(money(price).multiply(BigDecimal.valueOf(num)));
            Store.OrderLine l = new Store.OrderLine();
            l.list_id = Integer.parseInt(store.newId());
            l.list_oid = order.order_id;
            l.list_oidnumber = order.order_number;
            l.list_mxnumber = order.order_number + "-" + l.list_id;
            l.list_proid = product.id;
            l.list_pro_skuid = Integer.parseInt(spec.skulistid);
            l.guige_name = spec.skuname;
            l.list_num = num;
            l.list_price = money(price).toPlainString();
            l.list_user = uid;
            l.merchant = product.merchant;
            l.merchant_title = store.shopTitle(product.merchant);
            l.pro_title = product.pro_title;
            l.pro_pic = product.pro_pic;
            l.list_addtime = (int) (System.currentTimeMillis() / 1000);
            order.order_xx.add(l);
            order.order_pronum += num;
        }
        order.merchant = order.order_xx.get(0).merchant;
        BigDecimal discount = BigDecimal.ZERO;
        String couponId = r.param("coupon_id").trim();
        if (!couponId.isEmpty() && !couponId.equals("0")) {
            Store.Coupon coupon = null;
            for (Store.Coupon c : store.coupons) if (c.coupon_user_id.equals(couponId)) coupon = c;
            if (coupon == null || !usable(coupon, member, total, order.merchant)) throw new ShopServer.Refusal("该优惠券不可用");
            coupon.coupon_user_status = "2";
            order.coupon_id = Integer.parseInt(couponId);
            discount = money(coupon.coupon_user_price);
        }
        for (Map.Entry<Store.Spec, Integer> e : taken.entrySet()) e.getKey().skukucun -= e.getValue();
        for (Store.OrderLine l : order.order_xx) {
            store.product(l.list_proid).pro_sales_ += l.list_num;
            store.carts.removeIf(c -> c.userid == uid && c.proid == l.list_proid && c.guigeid.equals(String.valueOf(l.list_pro_skuid)));
        }
        order.order_userid = uid;
        order.order_addressid = ProductApi.number(address.id);
        order.order_shouname = address.name;
        order.order_shoutel = address.tel;
        order.order_cityxx = address.city + address.cityxx;
        order.order_addtime = Store.time(System.currentTimeMillis());
        order.order_price = total.setScale(2).toPlainString();
        order.coupon_money = discount.setScale(2).toPlainString();
        order.order_paymoney = total.subtract(discount).max(BigDecimal.ZERO).setScale(2).toPlainString();
        order.order_user_remark = r.param("order_user_remark");
        order.special_order = flashSale ? "2" : "1";
        Store.Shop shop = store.shop(order.merchant);
        order.kefu = shop == null ? "" : shop.merchant_tel;
        store.orders.add(order);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", order.order_id);
        data.put("order_number", order.order_number);
        data.put("order_userid", uid);
        data.put("merchant", order.merchant);
        data.put("merchant_tel", order.kefu);
        data.put("order_addressid", order.order_addressid);
        data.put("order_shouname", order.order_shouname);
        data.put("order_shoutel", order.order_shoutel);
        data.put("order_cityxx", order.order_cityxx);
        data.put("order_addtime", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("order_addtimes", order.order_addtime);
        data.put("order_price", order.order_price);
        data.put("coupon_id", order.coupon_id);
        data.put("coupon_money", order.coupon_money);
        data.put("order_paymoney", order.order_paymoney);
        data.put("order_pronum", order.order_pronum);
        data.put("order_user_remark", order.order_user_remark);
        data.put("special_order", order.special_order);
        return new ShopServer.Reply("下单成功", data);
    }

    /** The member's order that the posted order_id names, or a refusal. */
    private static Store.Order order(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        int uid = ProductApi.uid(r.member());
        Store.Order order = store.order(ProductApi.number(r.param("order_id")));
        if (order == null || order.order_userid != uid) throw new ShopServer.Refusal("订单不存在");
        return order;
    }

    /** The order tabs: "0" all, "1" unpaid, "8" paid and not shipped, "2" shipped, "3" received, "6" after-sales. */
    private static boolean inTab(Store.Order o, String tab) {
        switch (tab) {
            case "":
            case "0":
                return true;
            case "8":
                return o.order_status == 2 && o.order_fh_status == 1;
            case "2":
                return o.order_status == 2 && o.order_fh_status == 2;
            case "6":
                return o.order_istk > 1;
            default:
                return String.valueOf(o.order_status).equals(tab);
        }
    }

    /** "3" once the last day has passed, else as stored. */
    private static String status(Store.Coupon c) {
        boolean expired = c.coupon_user_lasttime.compareTo(Store.time(System.currentTimeMillis())) < 0;
        return "1".equals(c.coupon_user_status) && expired ? "3" : c.coupon_user_status;
    }

    /** Unused, not expired, the member's, for every shop or this one, and the total reaches its minimum. */
    private static boolean usable(Store.Coupon c, Store.Member member, BigDecimal total, int shop) {
        return c.coupon_user_uid.equals(member.vip_id) && "1".equals(status(c)) && (c.merchant == 0 || c.merchant == shop)
                && total.compareTo(money(c.coupon_user_money)) >= 0;
    }

    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return BigDecimal.ZERO;
        }
    }
}
