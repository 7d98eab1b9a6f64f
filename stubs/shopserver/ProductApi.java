/* Part of the shop server stand-in: products ("product"), favourites and viewing history ("Collect"). */
package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProductApi {
    static final int PAGE_SIZE = 10;

    private ProductApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("product/prodata", r -> {
            Store.Product product = product(store, r.param("id"));
            Store.Member member = store.memberByToken(r.param("token"));
            int uid = member == null ? 0 : uid(member);
            if (member != null) {
                // viewing a product records it in the member's history, newest first
                store.collects.removeIf(c -> c.uid == uid && c.pro_id == product.id && c.api_type == 2);
                store.collects.add(collect(store, uid, product.id, product.merchant, 2));
            }
            Map<String, Object> prodata = product(store, product);
            prodata.put("pro_banner", product.pro_banner);
            prodata.put("is_collect", find(store, uid, product.id, 1) == null ? "0" : "1");
            Store.Shop shop = store.shop(product.merchant);
            prodata.put("mstime_start", product.ms_total > 0 && shop != null ? shop.mstime_start : "");
            prodata.put("mstime_end", product.ms_total > 0 && shop != null ? shop.mstime_ends : "");
            int carNum = 0;
            for (Store.CartItem item : store.carts) if (item.userid == uid && item.merchant == product.merchant) carNum++;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("prodata", prodata);
            data.put("pl_num", product.pl_num);
            data.put("car_num", carNum);
            return data;
        });
        server.on("product/index", r -> {
            List<Store.Product> found = new ArrayList<>();
            String shop = r.param("thisDianpu").trim();
            String category = r.param("categoryid").trim();
            String title = r.param("searchtitle").trim();
            for (Store.Product p : store.products) {
                if (!shop.isEmpty() && !String.valueOf(p.merchant).equals(shop)) continue;
                if (!category.isEmpty() && !HomeApi.inCategory(store, p.pro_categoryid, category)) continue;
                if (!title.isEmpty() && !p.pro_title.contains(title)) continue;
                if ("1".equals(r.param("pro_type")) && p.pro_istui != 1) continue;
                found.add(p);
            }
            // the later sorts are stable and so take precedence: price over sales over the sort order
            found.sort(Comparator.comparingInt(p -> p.id));
            if ("2".equals(r.param("corder")) || "2".equals(r.param("pro_type"))) {
                found.sort(Comparator.comparing((Store.Product p) -> p.pro_addtime).reversed());
            } else if ("3".equals(r.param("corder"))) {
                found.sort(Comparator.comparingInt(p -> p.pl_num));
            }
            if ("1".equals(r.param("sales"))) found.sort(Comparator.comparingInt((Store.Product p) -> -p.pro_sales_));
            Comparator<Store.Product> byPrice = Comparator.comparing(p -> new BigDecimal(p.pro_price));
            if ("1".equals(r.param("corder_price"))) found.sort(byPrice.reversed());
            if ("2".equals(r.param("corder_price"))) found.sort(byPrice);
            List<Object> prolist = new ArrayList<>();
            for (Store.Product p : page(found, r.param("page"))) prolist.add(product(store, p));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("prolist", prolist);
            return data;
        });
        server.on("product/tehui", r -> {
            Store.Shop shop = store.shop(number(r.param("thisDianpu")));
            if (shop == null) throw new ShopServer.Refusal("请先选择门店");
            List<Store.Product> onSale = new ArrayList<>();
            for (Store.Product p : store.products) if (p.merchant == shop.id && p.ms_total > 0) onSale.add(p);
            List<Object> prolist = new ArrayList<>();
            for (Store.Product p : page(onSale, r.param("page"))) {
                Map<String, Object> item = product(store, p);
                BigDecimal lowest = null;
                for (Store.Spec spec : p.guige) {
                    if (spec.skumsprice.isEmpty()) continue;
                    BigDecimal price = new BigDecimal(spec.skumsprice);
                    if (lowest == null || price.compareTo(lowest) < 0) lowest = price;
                }
                item.put("pro_price", lowest == null ? p.pro_price : lowest.toPlainString());
                item.put("pro_oldprice", p.pro_price);
                item.put("pro_kucun", Math.max(p.ms_total, p.stock()));
                item.put("shengyu", p.stock());
                prolist.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mstime", mstime(shop));
            data.put("prolist", prolist);
            return data;
        });
        server.on("Collect/add", r -> {
            int uid = uid(r.member());
            Store.Product product = product(store, r.param("pro_id"));
            if (find(store, uid, product.id, 1) != null) throw new ShopServer.Refusal("已收藏过该商品");
            store.collects.add(collect(store, uid, product.id, number(r.param("collect_type")), 1));
            return new ShopServer.Reply("收藏成功", null);
        });
        server.on("Collect/del", r -> {
            int uid = uid(r.member());
            int apiType = "2".equals(r.param("api_type")) ? 2 : 1;
            Store.Collect collect = find(store, uid, number(r.param("pro_id")), apiType);
            if (collect == null) throw new ShopServer.Refusal(apiType == 1 ? "没有收藏该商品" : "没有这条浏览记录");
            store.collects.remove(collect);
            return new ShopServer.Reply(apiType == 1 ? "已取消收藏" : "删除成功", null);
        });
        server.on("Collect/index", r -> {
            int uid = uid(r.member());
            int apiType = "2".equals(r.param("api_type")) ? 2 : 1;
            String shop = r.param("collect_type").trim();
            List<Store.Collect> mine = new ArrayList<>();
            for (Store.Collect c : store.collects) {
                if (c.uid != uid || c.api_type != apiType) continue;
                if (!shop.isEmpty() && !String.valueOf(c.collect_type).equals(shop)) continue;
                mine.add(0, c);
            }
            mine.sort(Comparator.comparing((Store.Collect c) -> c.addtime).reversed());
            List<Object> list = new ArrayList<>();
            for (Store.Collect c : page(mine, r.param("page"))) {
                Store.Product p = store.product(c.pro_id);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("collect_id", c.collect_id);
                item.put("uid", c.uid);
                item.put("pro_id", String.valueOf(c.pro_id));
                item.put("collect_type", c.collect_type);
                item.put("api_type", c.api_type);
                item.put("addtime", c.addtime);
                item.put("pro_title", p == null ? "" : p.pro_title);
                item.put("pro_name", p == null ? "" : p.pro_title);
                item.put("pro_pic", p == null ? "" : p.pro_pic);
                item.put("pro_price", p == null ? "" : p.pro_price);
                item.put("pro_oldprice", p == null ? "" : p.pro_oldprice);
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Collect", list);
            return data;
        });
    }

    /** A product in the list form the app reads (ProductBean): one banner picture, stock as the specs' sum. */
    static Map<String, Object> product(Store store, Store.Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("merchant", p.merchant);
        m.put("pro_categoryid", p.pro_categoryid);
        m.put("pro_title", p.pro_title);
        m.put("pro_pic", p.pro_pic);
        m.put("pro_banner", p.pro_banner.isEmpty() ? "" : p.pro_banner.get(0));
        m.put("pro_price", p.pro_price);
        m.put("pro_oldprice", p.pro_oldprice);
        m.put("pro_kucun", p.stock());
        m.put("pro_sales", p.pro_sales_);
        m.put("pro_sales_", p.pro_sales_);
        m.put("pro_istui", p.pro_istui);
        m.put("pro_status", 1);
        m.put("pro_isdel", 0);
        m.put("shengyu", p.stock());
        m.put("guige", p.guige);
        return m;
    }

    /** The posted product, or a refusal. */
    static Store.Product product(Store store, String id) throws ShopServer.Refusal {
        Store.Product product = store.product(number(id));
        if (product == null) throw new ShopServer.Refusal("商品不存在");
        return product;
    }

    private static Store.Collect find(Store store, int uid, int productId, int apiType) {
        for (Store.Collect c : store.collects) {
            if (c.uid == uid && c.pro_id == productId && c.api_type == apiType) return c;
        }
        return null;
    }

    private static Store.Collect collect(Store store, int uid, int productId, int shop, int apiType) {
        Store.Collect collect = new Store.Collect();
        collect.collect_id = Integer.parseInt(store.newId());
        collect.uid = uid;
        collect.pro_id = productId;
        collect.collect_type = shop;
        collect.api_type = apiType;
        collect.addtime = Store.time(System.currentTimeMillis());
        return collect;
    }

    static int uid(Store.Member member) {
        return Integer.parseInt(member.vip_id);
    }

    /** A posted whole number, or 0. */
    static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The shop's flash sale times (Mstime). */
    static Map<String, Object> mstime(Store.Shop shop) {
        Map<String, Object> mstime = new LinkedHashMap<>();
        mstime.put("id", shop.id);
        mstime.put("dianpuid", shop.id);
        mstime.put("mstime_start", shop.mstime_start);
        mstime.put("mstime_end", shop.mstime_ends);
        mstime.put("mstime_ends", shop.mstime_ends);
        return mstime;
    }

    /** The posted page (from 1) of the list, PAGE_SIZE a page. */
    static <T> List<T> page(List<T> all, String page) {
        int from = Math.min((Math.max(number(page), 1) - 1) * PAGE_SIZE, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }
}
