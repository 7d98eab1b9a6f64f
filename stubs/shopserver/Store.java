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

    /** A shop (dianpu); its products, carts, orders and flash sale belong to it by id. */
    public static class Shop {
        public int id;
        public String merchant_title;
        public String merchant_city = "";
        public String merchant_address = "";
        public String merchant_tel = "";
        /** the flash sale ends this many hours after the store is (re)seeded */
        public int mstime_hours;
        public String mstime_start = "";
        public String mstime_ends = "";
    }

    /** A product category: f_id 0 for a top category, else its parent's id; merchant 0: every shop. */
    public static class Category {
        public int id;
        public int f_id;
        public int merchant;
        public String cat_name;
        public String cat_img = "";
        public String cat_remark = "";
        public int cat_status = 1;
        public int cat_clicknum;
    }

    /** A banner of a shop's home page (merchant 0: every shop). */
    public static class Banner {
        public int id;
        public int merchant;
        public String title;
        public String thumbnail;
        public String link = "";
        public int banner_type = 1;
        public String addtime = "";
    }

    /** An icon of the home page; the app knows ids 8 (hot), 9 (flash sale), 10 (new) and 11 (bulk purchase). */
    public static class Icon {
        public int id;
        public String title;
        public String thumbnail;
        public String link = "";
        public int type = 1;
        public String addtime = "";
    }

    /** A coupon a shop hands out (merchant 0: every shop): num in all, synum left; each member claims it once. */
    public static class CouponOffer {
        public int coupon_id;
        public int merchant;
        public String coupon_title;
        /** what it takes off */
        public String coupon_price;
        /** the order total it needs */
        public String coupon_money;
        public int coupon_num;
        public int coupon_synum;
        /** days it stays valid after it is claimed */
        public int coupon_yx_time;
        public String coupon_addtime = "";
        /** the members (vip_id) that claimed it */
        public List<String> claimers = new ArrayList<>();
    }

    /** A product's spec (guige): its own price, flash-sale price and stock. */
    public static class Spec {
        public String skulistid;
        public String skuname;
        public String skuprice;
        /** the flash-sale price; empty when the spec is not on sale */
        public String skumsprice = "";
        public String skuimg = "";
        public int skukucun;
    }

    public static class Product {
        public int id;
        public int merchant;
        public int pro_categoryid;
        public String pro_title;
        public String pro_pic = "";
        public List<String> pro_banner = new ArrayList<>();
        public String pro_price;
        public String pro_oldprice;
        public int pro_sales_;
        /** 1: a hot product ("今日热搜") */
        public int pro_istui;
        /** when it was put on sale: the newer, the earlier in "新品优先" */
        public String pro_addtime = "";
        /** the number of reviews: counted from the seed's reviews on load, then one more for each review posted */
        public int pl_num;
        /** the flash-sale allotment; 0 when the product is not in the flash sale */
        public int ms_total;
        public List<Spec> guige = new ArrayList<>();

        public Spec spec(String id) {
            for (Spec spec : guige) if (spec.skulistid.equals(id)) return spec;
            return null;
        }

        public int stock() {
            int stock = 0;
            for (Spec spec : guige) stock += spec.skukucun;
            return stock;
        }
    }

    /** A row of a member's cart. */
    public static class CartItem {
        public int car_id;
        public int userid;
        public int merchant;
        public int proid;
        public String guigeid;
        public int num;
        public long addtime;
    }

    /** A line of an order, under the names the app reads (OrderXxBean). */
    public static class OrderLine {
        public int list_id;
        public int list_oid;
        public String list_oidnumber;
        public String list_mxnumber;
        public int list_proid;
        public int list_pro_skuid;
        public String guige_name;
        public int list_num;
        public String list_price;
        public String list_yhprice = "0.00";
        public int list_user;
        public int merchant;
        public String merchant_title;
        public String pro_title;
        public String pro_pic;
        public int list_addtime;
    }

    /** An after-sales request of an order. */
    public static class Shouhou {
        public int id;
        public int order_id;
        public int uid;
        public String type = "";
        public String remark = "";
        public String img = "";
        public String name = "";
        public String tel = "";
        public String addtime = "";
    }

    /**
     * An order, under the names the app reads (OrderBean). order_status: 1 unpaid, 2 paid (order_fh_status 1 not yet
     * shipped, 2 shipped), 3 received, 4 cancelled; order_ispj 1: may be reviewed; order_istk 1: may ask for
     * after-sales, 2 asked, 3 handled.
     */
    public static class Order {
        public int order_id;
        public String order_number;
        public int order_userid;
        public int merchant;
        public int order_addressid;
        public String order_shouname;
        public String order_shoutel;
        public String order_cityxx;
        public String order_addtime;
        public String order_price;
        public int coupon_id;
        public String coupon_money = "0.00";
        public String order_paymoney;
        public int order_pronum;
        public int order_status = 1;
        public int order_fh_status = 1;
        public int order_ispay;
        public int order_paytype;
        public int order_ispj;
        public int order_istk;
        public int order_fhwl_type;
        public String order_fhwl_name = "";
        public String order_fhwl_number = "";
        public String order_peisonguser_name = "";
        public String order_peisonguser_tel = "";
        public String order_user_remark = "";
        public String order_istk_remark = "";
        public String special_order = "1";
        public String kefu = "";
        public Shouhou order_shouhou;
        public List<OrderLine> order_xx = new ArrayList<>();
    }

    /** A coupon that a member holds. coupon_user_status: "1" unused, "2" used, "3" expired. */
    public static class Coupon {
        public String coupon_user_id;
        public String coupon_user_uid;
        public String coupon_user_cname;
        /** the order total it needs */
        public String coupon_user_money;
        /** what it takes off */
        public String coupon_user_price;
        public String coupon_user_status = "1";
        public String coupon_user_addtime = "";
        public String coupon_user_lasttime;
        /** 0: every shop, else the one shop it is for */
        public int merchant;
    }

    /** A favourite (api_type 1) or a viewed product (api_type 2) of a member. */
    public static class Collect {
        public int collect_id;
        public int uid;
        public int pro_id;
        public int collect_type;
        public int api_type;
        public String addtime;
    }

    /** A message to a member; type "order" names an order, "data" a ledger entry, by url_id. */
    public static class News {
        public int id;
        public int uid;
        public String title;
        public String remark;
        public String addtime;
        public String type = "";
        public String url_id = "";
        public String isck = "0";
    }

    /** A review of a product from an order; fen is its grade: 1 good (好评), 2 medium (中评), 3 bad (差评). */
    public static class Review {
        public int id;
        public int proid;
        public int orderid;
        public int uid;
        public int fen;
        public String remark = "";
        /** uploaded pictures, comma-separated */
        public String img = "";
        public String addtime = "";
    }

    /** One step of a parcel's way, as the courier reports it. */
    public static class TrackingStep {
        public String time;
        public String context;
        public String areaName = "";
        public String status = "";
    }

    /** A courier's tracking of one parcel number; steps oldest first. */
    public static class Tracking {
        public String wl_name;
        public String wl_number;
        /** 1 once the parcel is signed for */
        public String ischeck = "0";
        public List<TrackingStep> steps = new ArrayList<>();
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
        List<Shop> shops = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<Icon> icons = new ArrayList<>();
        List<CouponOffer> offers = new ArrayList<>();
        List<String> hot_search = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<CartItem> carts = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Collect> collects = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        List<Tracking> trackings = new ArrayList<>();
    }

    public List<Member> members;
    /** the balance ledgers of all members, oldest first */
    public List<Entry> entries;
    public List<Poster> posters;
    /** the smallest withdrawal, and the invitation page that a member's code is appended to */
    public String min_money;
    public String share_url;
    public List<Shop> shops;
    public List<Category> categories;
    public List<Banner> banners;
    public List<Icon> icons;
    public List<CouponOffer> offers;
    /** the hot search terms, most searched first */
    public List<String> hot_search;
    public List<Product> products;
    public List<CartItem> carts;
    public List<Order> orders;
    public List<Coupon> coupons;
    public List<Collect> collects;
    public List<News> news;
    public List<Review> reviews;
    public List<Tracking> trackings;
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
            shops = seed.shops;
            categories = seed.categories;
            banners = seed.banners;
            icons = seed.icons;
            offers = seed.offers;
            hot_search = seed.hot_search;
            products = seed.products;
            carts = seed.carts;
            orders = seed.orders;
            coupons = seed.coupons;
            collects = seed.collects;
            news = seed.news;
            reviews = seed.reviews;
            trackings = seed.trackings;
            for (Product p : products) p.pl_num = (int) reviews.stream().filter(v -> v.proid == p.id).count();
            for (Shop shop : shops) {
                shop.mstime_start = time(System.currentTimeMillis());
                shop.mstime_ends = time(System.currentTimeMillis() + shop.mstime_hours * 3600_000L);
            }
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

    public Shop shop(int id) {
        for (Shop shop : shops) if (shop.id == id) return shop;
        return null;
    }

    public Product product(int id) {
        for (Product product : products) if (product.id == id) return product;
        return null;
    }

    public Order order(int id) {
        for (Order order : orders) if (order.order_id == id) return order;
        return null;
    }

    /** The shop's name, or "" for none. */
    String shopTitle(int id) {
        Shop shop = shop(id);
        return shop == null ? "" : shop.merchant_title;
    }

    /** The time as the app shows it: "yyyy-MM-dd HH:mm:ss". */
    static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date(millis));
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
