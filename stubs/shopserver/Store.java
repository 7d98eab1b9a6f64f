/* Part of the shop server stand-in: the in-memory data, seeded from seed.json. */
package shopserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
    public static class Member {
        public String vip_id;
        public String vip_tel;
        /** null until the member sets a password */
        public String vip_pwd;
        public String vip_username = "";
        public String vip_userlogo = "";
        public String gsname = "";
        public String token;
        /** wallet: the balance, who invited the member (vip_id), when they joined (seconds) */
        public double vip_money;
        public String vip_fid = "";
        public long vip_addtime;
        /** the payees of the member's last withdrawals, offered again */
        public String zfb_name = "";
        public String zfb_tel = "";
        public String bank = "";
        public String bankuser = "";
        public String banknumber = "";
        public String vip_nikename = "";
        /** the member's level (Level.dengji) */
        public int dengji = 1;
        /** what the member spent this year, as the app shows it */
        public String year_paymoney = "0.00";
    }

    /** One line of a member's balance ledger: mx_type 1 income (commission), 2 expense (payment, withdrawal). */
    public static class Entry {
        public String mx_id;
        public String vip_id;
        public int mx_type;
        /** expenses: 0 a balance payment, 1 a withdrawal to Alipay, 2 a withdrawal to a bank card */
        public int tx_type;
        /** withdrawals: 1 under review, 2 paid out, 3 refused (the amount is back on the balance) */
        public int state;
        public double amount;
        public String mx_from = "";
        public String mx_beizhu = "";
        /** yyyy-MM-dd HH:mm:ss */
        public String mx_addtime = "";
        /** the order (commission, payment) or withdrawal number */
        public String number = "";
        /** commission: the team member whose order paid it, and the order's amount */
        public String from_vip_id = "";
        public double order_money;
        /** withdrawal: the payee */
        public String name = "";
        public String tel = "";
        public String bank = "";
        public String bankuser = "";
        public String banknumber = "";
    }

    /** A share poster. */
    public static class Poster {
        public int id;
        public String title;
        public String thumbnail;
        public String link = "";
        public int type = 1;
        public String addtime = "";
    }

    /** A member level; a member reaches it by spending paymoney in a year. */
    public static class Level {
        public int dengji;
        public String title;
        public String img = "";
        public String paymoney;
        public int zhekou = 100;
    }

    /** A member's shipping address; iszhu 1 marks the member's one default. */
    public static class Address {
        public String id;
        public int vip_id;
        public String name;
        public String tel;
        public String city;
        public String cityxx;
        public int iszhu;
    }

    /** Feedback as sent from the app's feedback form. */
    public static class Feedback {
        public String id;
        public String fk_type;
        public String remark;
        public String fk_img;
        public String name;
        public String tel;
    }

    /** The seed: what seed.json holds. */
    static class Seed {
        List<Member> members = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        List<Poster> posters = new ArrayList<>();
        String min_money = "10";
        String share_url = "";
        List<Level> levels = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
    }

    public List<Member> members;
    /** the balance ledgers of all members, oldest first */
    public List<Entry> entries;
    public List<Poster> posters;
    /** the smallest withdrawal, and the invitation page that a member's code is appended to */
    public String min_money;
    public String share_url;
    /** SMS codes by phone, as last sent */
    public final Map<String, String> codes = new HashMap<>();
    public List<Level> levels;
    public List<Address> addresses;
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Uploaded files by the path answered for them */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int nextId;

    public Store() {
        reset();
    }

    /** Back to the seed. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(in, Seed.class);
            members = seed.members;
            entries = seed.entries;
            posters = seed.posters;
            min_money = seed.min_money;
            share_url = seed.share_url;
            levels = seed.levels;
            addresses = seed.addresses;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
        feedbacks.clear();
        uploads.clear();
        nextId = 1000;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    public Member memberByTel(String tel) {
        for (Member member : members) if (member.vip_tel.equals(tel)) return member;
        return null;
    }

    public Member memberById(String id) {
        for (Member member : members) if (member.vip_id.equals(id)) return member;
        return null;
    }

    public Member memberByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Member member : members) if (token.equals(member.token)) return member;
        return null;
    }

    /** Makes and keeps a new code for the phone; the SMS it stands for goes to the server's log. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[shop server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** A code is good once. */
    boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    public String issueToken(Member member) {
        member.token = UUID.randomUUID().toString().replace("-", "");
        return member.token;
    }
}
