/* Part of the shop server stand-in: the shops ("dianpu"), the home page ("index"), the search terms, the category tree,
 * the cart badge, the coupons a shop hands out, and the personal tab's page of "vip". */
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeApi {
    private HomeApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("dianpu", r -> {
            String keyword = r.param("keyword").trim();
            List<Object> merchant = new ArrayList<>();
            for (Store.Shop shop : store.shops) {
                if (!keyword.isEmpty() && !shop.merchant_title.contains(keyword)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", String.valueOf(shop.id));
                m.put("merchant_title", shop.merchant_title);
                m.put("merchant_city", shop.merchant_city);
                m.put("merchant_address", shop.merchant_address);
                m.put("juli", "");
                merchant.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("merchant", merchant);
            return data;
        });
        server.on("index", r -> {
            Store.Shop shop = store.shop(ProductApi.number(r.param("dianpuid")));
            if (shop == null) throw new ShopServer.Refusal("请先选择门店");
            List<Object> banner = new ArrayList<>();
            for (Store.Banner b : store.banners) if (b.merchant == 0 || b.merchant == shop.id) banner.add(b);
            List<Store.Product> all = new ArrayList<>();
            List<Object> hot = new ArrayList<>();
            for (Store.Product p : store.products) {
                if (p.merchant != shop.id) continue;
                all.add(p);
                if (p.pro_istui == 1) hot.add(ProductApi.product(store, p));
            }
            List<Object> products = new ArrayList<>();
            for (Store.Product p : ProductApi.page(all, r.param("page"))) products.add(ProductApi.product(store, p));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("banner", banner);
            data.put("category", categories(store, shop.id));
            data.put("merchant_title", shop.merchant_title);
            data.put("merchant_id", String.valueOf(shop.id));
            data.put("product", hot);
            data.put("icon", store.icons);
            data.put("mstime", ProductApi.mstime(shop));
            data.put("kefu", shop.merchant_tel);
            data.put("products", products);
            return data;
        });
        server.on("index/search", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hot_search", String.join(",", store.hot_search));
            return data;
        });
        server.on("product/category", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("category", categories(store, ProductApi.number(r.param("dianpuid"))));
            return data;
        });
        server.on("product/car_num", r -> {
            int uid = ProductApi.uid(r.member());
            int shop = ProductApi.number(r.param("dianpuid"));
            int rows = 0;
            for (Store.CartItem item : store.carts) if (item.userid == uid && item.merchant == shop) rows++;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("car_num", rows);
            return data;
        });
        server.on("coupon/coupon_list", r -> {
            Store.Member member = r.member();
            int shop = ProductApi.number(r.param("merchantid"));
            List<Object> coupon = new ArrayList<>();
            for (Store.CouponOffer offer : store.offers) {
                if (!claimable(offer, member, shop)) continue;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("couponId", offer.coupon_id);
                c.put("title", offer.coupon_title);
                c.put("price", offer.coupon_price);
                c.put("money", offer.coupon_money);
                c.put("num", offer.coupon_num);
                c.put("synNum", offer.coupon_synum);
                c.put("yxTime", offer.coupon_yx_time);
                c.put("time", offer.coupon_addtime);
                c.put("addTime", offer.coupon_addtime);
                c.put("limitTime", 0);
                c.put("finishTime", 0);
                c.put("status", 1);
                c.put("merchant", offer.merchant);
                coupon.add(c);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("coupon", coupon);
            return data;
        });
        server.on("coupon/add", r -> {
            Store.Member member = r.member();
            int claimed = 0;
            for (String id : r.param("coupon_id").split(",")) {
                Store.CouponOffer offer = offer(store, ProductApi.number(id));
                if (offer == null || !claimable(offer, member, offer.merchant)) continue;
                long now = System.currentTimeMillis();
                Store.Coupon coupon = new Store.Coupon();
                coupon.coupon_user_id = store.newId();
                coupon.coupon_user_uid = member.vip_id;
                coupon.coupon_user_cname = offer.coupon_title;
                coupon.coupon_user_money = offer.coupon_money;
                coupon.coupon_user_price = offer.coupon_price;
                coupon.coupon_user_addtime = Store.time(now);
                coupon.coupon_user_lasttime = Store.time(now + offer.coupon_yx_time * 86_400_000L);
                coupon.merchant = offer.merchant;
                store.coupons.add(coupon);
                offer.coupon_synum--;
                offer.claimers.add(member.vip_id);
                claimed++;
            }
            if (claimed == 0) throw new ShopServer.Refusal("优惠券已领完");
            return new ShopServer.Reply("领取成功", null);
        });
    }

    /**
     * "vip": the member's page (VipApi.personal) with the personal tab's counts and a page of recommended products of
     * the shop. A guest gets only the products, and only when asking for a page (the personal tab does).
     */
    static Object vip(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        Store.Member m = store.memberByToken(r.param("token"));
        if (m == null && r.param("page").isEmpty()) r.member();
        int shopId = ProductApi.number(r.param("thisDianpu"));
        Map<String, Object> data = m == null ? new LinkedHashMap<>() : VipApi.personal(store, m);
        if (m != null) {
            int uid = ProductApi.uid(m);
            int dfk = 0, dfh = 0, dsh = 0, dpj = 0;
            for (Store.Order o : store.orders) {
                if (o.order_userid != uid) continue;
                if (o.order_status == 1) dfk++;
                if (o.order_status == 2 && o.order_fh_status == 1) dfh++;
                if (o.order_status == 2 && o.order_fh_status == 2) dsh++;
                if (o.order_status == 3 && o.order_ispj == 1) dpj++;
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("dfk", dfk);
            order.put("dfh", dfh);
            order.put("dsh", dsh);
            order.put("dpj", dpj);
            int collectNum = 0, viewed = 0, coupons = 0, unread = 0;
            for (Store.Collect c : store.collects) {
                if (c.uid != uid) continue;
                if (c.api_type == 1) collectNum++;
                else viewed++;
            }
            String now = Store.time(System.currentTimeMillis());
            for (Store.Coupon c : store.coupons) {
                // unused and not expired
                if (m.vip_id.equals(c.coupon_user_uid) && "1".equals(c.coupon_user_status) && c.coupon_user_lasttime.compareTo(now) >= 0) coupons++;
            }
            for (Store.News n : store.news) if (n.uid == uid && "0".equals(n.isck)) unread++;
            Store.Shop shop = store.shop(shopId);
            data.put("order", order);
            data.put("collect_num", collectNum);
            data.put("collect_liulan", viewed);
            data.put("coupon", coupons);
            data.put("message", unread);
            data.put("kefu_tel", shop == null ? "" : shop.merchant_tel);
        }
        List<Store.Product> recommended = new ArrayList<>();
        for (Store.Product p : store.products) if (p.merchant == shopId) recommended.add(p);
        recommended.sort(Comparator.comparingInt((Store.Product p) -> -p.pro_sales_));
        List<Object> products = new ArrayList<>();
        for (Store.Product p : ProductApi.page(recommended, r.param("page"))) products.add(ProductApi.product(store, p));
        data.put("products", products);
        return data;
    }

    /** Whether a product of the category is in the category asked for (the category itself or one below it). */
    static boolean inCategory(Store store, int category, String asked) {
        for (int id = category, depth = 0; id != 0 && depth < 10; depth++) {
            if (String.valueOf(id).equals(asked)) return true;
            Store.Category c = category(store, id);
            id = c == null ? 0 : c.f_id;
        }
        return false;
    }

    /** The category tree (top categories, their sons and theirs) of the shop, or of every shop for 0. */
    private static List<Object> categories(Store store, int shop) {
        return children(store, 0, shop, 0);
    }

    private static List<Object> children(Store store, int parent, int shop, int depth) {
        List<Object> list = new ArrayList<>();
        for (Store.Category c : store.categories) {
            if (c.f_id != parent || (shop != 0 && c.merchant != 0 && c.merchant != shop)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("f_id", c.f_id);
            m.put("merchant", c.merchant);
            m.put("cat_name", c.cat_name);
            m.put("cat_img", c.cat_img);
            m.put("cat_remark", c.cat_remark);
            m.put("cat_status", c.cat_status);
            m.put("cat_clicknum", c.cat_clicknum);
            if (depth < 2) m.put(depth == 0 ? "son" : "sons", children(store, c.id, shop, depth + 1));
            list.add(m);
        }
        return list;
    }

    private static Store.Category category(Store store, int id) {
        for (Store.Category c : store.categories) if (c.id == id) return c;
        return null;
    }

    private static Store.CouponOffer offer(Store store, int id) {
        for (Store.CouponOffer o : store.offers) if (o.coupon_id == id) return o;
        return null;
    }

    private static boolean claimable(Store.CouponOffer offer, Store.Member member, int shop) {
        return (offer.merchant == 0 || offer.merchant == shop) && offer.coupon_synum > 0 && !offer.claimers.contains(member.vip_id);
    }
}
