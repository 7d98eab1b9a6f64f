/*
 * Part of the shop server stand-in: the member's profile ("vip/set"), image uploads
 * ("Upload/uploadImg"), feedback ("Lxwm/fankui") and shipping addresses ("address/...").
 */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    private ProfileApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("vip/set", r -> {
            Store.Member member = r.member();
            boolean changed = false;
            if (r.params.containsKey("vip_userlogo")) {
                member.vip_userlogo = r.required("vip_userlogo", "请上传头像");
                changed = true;
            }
            if (r.params.containsKey("vip_nikename")) {
                // the app's company-name screen sends vip_nikename: the name it shows as gsname
                member.vip_nikename = r.required("vip_nikename", "请输入公司名称");
                member.gsname = member.vip_nikename;
                changed = true;
            }
            if (!changed) throw new ShopServer.Refusal("没有要修改的资料");
            return new ShopServer.Reply("修改成功", null);
        });
        server.on("Upload/uploadImg", r -> {
            if (r.files.isEmpty()) throw new ShopServer.Refusal("请选择图片");
            String src = null;
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                String name = file.getKey();
                src = "upload/" + store.newId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                store.uploads.put(src, file.getValue());
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("number", String.valueOf(r.files.size()));
            data.put("src", src);
            return new ShopServer.Reply("上传成功", data);
        });
        server.on("Lxwm/fankui", r -> {
            Store.Feedback feedback = new Store.Feedback();
            feedback.fk_type = r.required("fk_type", "请选择反馈问题的类型");
            feedback.remark = r.required("remark", "请输入问题描述");
            if (feedback.remark.length() < 10) throw new ShopServer.Refusal("请输入10字以上的问题描述");
            feedback.name = r.required("name", "请输入联系人姓名");
            feedback.tel = r.required("tel", "请输入手机号码");
            feedback.fk_img = r.param("fk_img");
            for (String src : feedback.fk_img.split(",")) {
                if (!src.isEmpty() && !store.uploads.containsKey(src)) throw new ShopServer.Refusal("图片不存在: " + src);
            }
            feedback.id = store.newId();
            store.feedbacks.add(feedback);
            return new ShopServer.Reply("提交成功，感谢您的反馈", null);
        });
        server.on("address/index", r -> {
            Store.Member member = r.member();
            List<Store.Address> list = new ArrayList<>();
            for (Store.Address address : store.addresses) {
                if (String.valueOf(address.vip_id).equals(member.vip_id)) list.add(address);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("address", list);
            return data;
        });
        server.on("address/add", r -> {
            Store.Member member = r.member();
            Store.Address address = new Store.Address();
            address.id = store.newId();
            address.vip_id = Integer.parseInt(member.vip_id);
            fill(store, address, r);
            store.addresses.add(address);
            return new ShopServer.Reply("添加成功", null);
        });
        server.on("address/edit", r -> {
            fill(store, find(store, r), r);
            return new ShopServer.Reply("修改成功", null);
        });
        server.on("address/del", r -> {
            store.addresses.remove(find(store, r));
            return new ShopServer.Reply("删除成功", null);
        });
    }

    /** The posted address id, if it is the member's. */
    private static Store.Address find(Store store, ShopServer.Request r) throws ShopServer.Refusal {
        Store.Member member = r.member();
        for (Store.Address address : store.addresses) {
            if (address.id.equals(r.param("id")) && String.valueOf(address.vip_id).equals(member.vip_id)) return address;
        }
        throw new ShopServer.Refusal("地址不存在");
    }

    /** Takes the posted fields; a new default takes the mark from the member's other addresses. */
    private static void fill(Store store, Store.Address address, ShopServer.Request r) throws ShopServer.Refusal {
        address.name = r.required("name", "请输入收货人姓名");
        address.tel = r.required("tel", "请输入手机号码");
        address.city = r.required("city", "请选择收货地址");
        address.cityxx = r.required("cityxx", "请输入您的详细地址");
        address.iszhu = "1".equals(r.param("iszhu")) ? 1 : 0;
        if (address.iszhu == 1) {
            for (Store.Address other : store.addresses) {
                if (other != address && other.vip_id == address.vip_id) other.iszhu = 0;
            }
        }
    }
}
