/*
 * Part of the shop server stand-in: a member's delivery addresses ("address"). Only the list, which checkout reads;
 * the address screens' own endpoints belong to their area.
 */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AddressApi {
    private AddressApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("address/index", r -> {
            int uid = ProductApi.uid(r.member());
            List<Store.Address> mine = new ArrayList<>();
            for (Store.Address a : store.addresses) if (a.vip_id == uid) mine.add(a);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("address", mine);
            return data;
        });
    }
}
