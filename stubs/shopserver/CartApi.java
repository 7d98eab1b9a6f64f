/* Part of the shop server stand-in: a member's cart ("car"). */
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CartApi {
    private CartApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("car", r -> {
            // a guest has an empty cart but still sees the recommended products
            Store.Member member = store.memberByToken(r.param("token"));
            int shop = ProductApi.number(r.param("dianpuid"));
            List<Object> carlist = new ArrayList<>();
            for (Store.CartItem item : store.carts) {
                if (member == null || item.userid != ProductApi.uid(member) || item.merchant != shop) continue;
                Store.Product product = store.product(item.proid);
                Store.Spec spec = product.spec(item.guigeid);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("car_id", item.car_id);
                row.put("userid", item.userid);
                row.put("merchant", item.merchant);
                row.put("merchant_title", store.shopTitle(item.merchant));
                row.put("proid", item.proid);
                row.put("guigeid", Integer.parseInt(item.guigeid));
                row.put("guige_name", spec.skuname);
                row.put("num", item.num);
                row.put("price", spec.skuprice);
                row.put("pro_pic", product.pro_pic);
                row.put("pro_title", product.pro_title);
                row.put("addtime", item.addtime);
                row.put("xuanzhong", 0);
                carlist.add(row);
            }
            List<Store.Product> recommended = new ArrayList<>();
            for (Store.Product p : store.products) if (p.merchant == shop) recommended.add(p);
            recommended.sort(Comparator.comparingInt((Store.Product p) -> -p.pro_sales_));
            List<Object> products = new ArrayList<>();
            for (Store.Product p : ProductApi.page(recommended, r.param("page"))) products.add(ProductApi.product(store, p));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("carlist", carlist);
            data.put("product", products);
            return data;
        });
        server.on("car/caradd", r -> {
            int uid = ProductApi.uid(r.member());
            Store.Product product = ProductApi.product(store, r.param("proid"));
            Store.Spec spec = product.spec(r.param("guigeid").trim());
            if (spec == null) throw new ShopServer.Refusal("请选择规格");
            int num = ProductApi.number(r.param("num"));
            if (num < 1) throw new ShopServer.Refusal("最少购买1件哦！");
            Store.CartItem item = null;
            for (Store.CartItem row : store.carts) {
                if (row.userid == uid && row.proid == product.id && row.guigeid.equals(spec.skulistid)) item = row;
            }
            if ((item == null ? 0 : item.num) + num > spec.skukucun) throw new ShopServer.Refusal("库存不足");
            if (item == null) {
                item = new Store.CartItem();
                item.car_id = Integer.parseInt(store.newId());
                item.userid = uid;
                item.merchant = product.merchant;
                item.proid = product.id;
                item.guigeid = spec.skulistid;
                item.addtime = System.currentTimeMillis() / 1000;
                store.carts.add(item);
            }
            item.num += num;
            return new ShopServer.Reply("加入购物车成功", null);
        });
        server.on("car/caredit", r -> {
            Store.CartItem item = item(store, r, r.param("car_id"));
            int num = ProductApi.number(r.param("num"));
            if (num < 1) throw new ShopServer.Refusal("最少购买1件哦！");
            if (num > store.product(item.proid).spec(item.guigeid).skukucun) throw new ShopServer.Refusal("库存不足");
            item.num = num;
            return new ShopServer.Reply("修改成功", null);
        });
        server.on("car/cardel", r -> {
            List<Store.CartItem> gone = new ArrayList<>();
            for (String id : r.required("car_id", "请选择要删除的商品").split(",")) gone.add(item(store, r, id));
            store.carts.removeAll(gone);
            return new ShopServer.Reply("删除成功", null);
        });
    }

    /** The member's cart row of that id, or a refusal. */
    private static Store.CartItem item(Store store, ShopServer.Request r, String id) throws ShopServer.Refusal {
        int uid = ProductApi.uid(r.member());
        for (Store.CartItem item : store.carts) {
            if (item.userid == uid && String.valueOf(item.car_id).equals(id.trim())) return item;
        }
        throw new ShopServer.Refusal("购物车中没有这件商品");
    }
}
