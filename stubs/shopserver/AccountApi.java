/* Part of the shop server stand-in: log in, register and passwords ("zhdl", "zhuce"). */
package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountApi {
    private AccountApi() {
    }

    static void register(ShopServer server) {
        Store store = server.store;
        server.on("zhdl/logincode", r -> {
            store.sendCode(phone(r, "phone"));
            return null;
        });
        server.on("zhdl", r -> {
            String tel = phone(r, "vip_tel");
            Store.Member member = store.memberByTel(tel);
            if ("1".equals(r.param("logintype"))) {
                if (!store.useCode(tel, r.param("telcode").trim())) throw new ShopServer.Refusal("验证码错误");
                if (member == null) {
                    member = new Store.Member();
                    member.vip_id = store.newId();
                    member.vip_tel = tel;
                    member.vip_username = tel;
                    store.members.add(member);
                }
            } else if (member == null || member.vip_pwd == null || !member.vip_pwd.equals(r.param("vip_pwd"))) {
                throw new ShopServer.Refusal("手机号或密码错误");
            }
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("ispwd", member.vip_pwd == null ? 0 : 1);
            login.put("token", store.issueToken(member));
            login.put("vip_id", member.vip_id);
            login.put("vip_tel", member.vip_tel);
            login.put("vip_userlogo", member.vip_userlogo);
            login.put("vip_username", member.vip_username);
            return new ShopServer.Reply("登录成功", login);
        });
        server.on("zhdl/editpwd", r -> {
            Store.Member member = store.memberByTel(phone(r, "vip_tel"));
            if (member == null) throw new ShopServer.Refusal("该手机号未注册");
            String pwd = newPassword(r, "vip_pwd");
            if (!pwd.equals(r.param("vip_pwds").trim())) throw new ShopServer.Refusal("两次密码不一致");
            if ("2".equals(r.param("pwd_type"))) {
                if (member.vip_pwd != null) throw new ShopServer.Refusal("密码已设置");
            } else if (member.vip_pwd == null || !member.vip_pwd.equals(r.param("vip_pwd_old"))) {
                throw new ShopServer.Refusal("原密码错误");
            }
            member.vip_pwd = pwd;
            return new ShopServer.Reply("设置成功", null);
        });
        server.on("zhuce/regcode", r -> {
            String tel = phone(r, "phone");
            if (store.memberByTel(tel) != null) throw new ShopServer.Refusal("该手机号已注册");
            store.sendCode(tel);
            return null;
        });
        server.on("zhuce", r -> {
            String tel = phone(r, "vip_tel");
            if (store.memberByTel(tel) != null) throw new ShopServer.Refusal("该手机号已注册");
            if (!store.useCode(tel, r.param("regcode"))) throw new ShopServer.Refusal("验证码错误");
            Store.Member member = new Store.Member();
            member.vip_id = store.newId();
            member.vip_tel = tel;
            member.vip_username = tel;
            member.vip_pwd = newPassword(r, "vip_pwd");
            member.gsname = r.required("gsname", "请输入您的公司/或门店名称");
            store.members.add(member);
            return new ShopServer.Reply("注册成功", null);
        });
        server.on("zhdl/savecode", r -> {
            String tel = phone(r, "phone");
            if (store.memberByTel(tel) == null) throw new ShopServer.Refusal("该手机号未注册");
            store.sendCode(tel);
            return null;
        });
        server.on("zhdl/savepwd", r -> {
            String tel = phone(r, "vip_tel");
            Store.Member member = store.memberByTel(tel);
            if (member == null) throw new ShopServer.Refusal("该手机号未注册");
            if (!store.useCode(tel, r.param("telcode"))) throw new ShopServer.Refusal("验证码错误");
            member.vip_pwd = newPassword(r, "vip_pwd");
            return new ShopServer.Reply("修改成功", null);
        });
    }

    private static String phone(ShopServer.Request r, String name) throws ShopServer.Refusal {
        String tel = r.param(name).trim();
        if (!tel.matches("1\\d{10}")) throw new ShopServer.Refusal("请输入正确手机号码");
        return tel;
    }

    private static String newPassword(ShopServer.Request r, String name) throws ShopServer.Refusal {
        String pwd = r.param(name).trim();
        if (pwd.length() < 6) throw new ShopServer.Refusal("密码不能小于6位");
        return pwd;
    }
}
