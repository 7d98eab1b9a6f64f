/*
 * Part of the shop server stand-in: the member's own record ("vip"), as the app's PersonalBean
 * reads it. personal() builds that answer; other areas add their parts of PersonalBean there.
 */
package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class VipApi {
    private VipApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("vip", r -> personal(store, r.member()));
    }

    /** The member's PersonalBean: "vip" (the member record) and "vip_level" (level and growth). */
    static Map<String, Object> personal(Store store, Store.Member member) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vip", vip(member));
        data.put("vip_level", level(store, member));
        return data;
    }

    /** PersonalBean.vip (model Vip); the password stays on the server. */
    static Map<String, Object> vip(Store.Member member) {
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("vip_id", Integer.parseInt(member.vip_id));
        vip.put("vip_tel", member.vip_tel);
        vip.put("vip_username", member.vip_username);
        vip.put("vip_nikename", member.vip_nikename);
        vip.put("vip_userlogo", member.vip_userlogo);
        vip.put("gsname", member.gsname);
        vip.put("vip_level", String.valueOf(member.dengji));
        return vip;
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
