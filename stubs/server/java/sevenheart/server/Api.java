/*
 * Replacement for the app's backend (not the real one): the endpoints of http://api.example that
 * m.sevenheart.service.SevenHeartService calls, with the rules behind them. Every answer is
 * {"status":200,"data":...} or {"status":<code>,"error":"..."}: -9 = not logged in or unknown
 * token, -1 = ride order already taken or gone (acceptorder only), 0 = any other refusal.
 */
package sevenheart.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import sevenheart.server.Store.*;

/**
 * Routes each backend path to a lambda registered in the constructor. Every lambda reads form
 * fields through Req, works directly on the shared Store lists and maps, and answers with a map
 * that becomes the JSON body. Refusals are thrown as Fail and turned into a status and error body
 * by call, so a handler stops at its first failed check and nothing after it runs.
 */
class Api {
    /**
     * Page size used by page(List, Req).
     */
    static final int PAGE = 10;
    /**
     * matches() is used everywhere, so the whole value must be 11 digits: a 1, then 3 to 9, then
     * nine more digits. "13812345678" passes; "12812345678" and "+8613812345678" fail.
     */
    static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    /**
     * Ten minutes in milliseconds (600000): how long an SMS code from getcode stays usable.
     */
    static final long CODE_MILLIS = 10 * 60 * 1000;
    /**
     * Parses a booked ride's timing and formats a ride's addTime, so both have minute precision.
     */
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * Indexed by Ride.state, matching the values the ride endpoints set: 0 while calling, 1 once a
     * driver accepts, 2 finished, 3 cancelled by the driver, 4 stopped by the passenger.
     */
    static final String[] RIDE_STATES = {"呼叫中", "已接单", "已完成", "司机已取消", "已取消"};

    /**
     * status becomes the answer's status field: 0 for an ordinary refusal through check, -9 from
     * user(), -1 from acceptorder.
     */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    /**
     * p holds the form fields and files holds the uploaded parts, both keyed by field name.
     */
    static class Req {
        final Map<String, String> p;
        final Map<String, Upload> files;
        Req(Map<String, String> p, Map<String, Upload> files) { this.p = p; this.files = files; }
        /**
         * A missing field reads as "", so handlers can call trim, matches or isEmpty without null
         * checks, and an absent field fails the same way as an empty one.
         */
        String get(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    interface Endpoint { Map<String, Object> call(Req r); }

    final Store s;
    final Map<String, Endpoint> routes = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    /**
     * An unknown path gives null rather than an answer map. Only Fail is turned into an error
     * body; any other exception from a handler leaves this method.
     */
    Map<String, Object> call(String path, Req r) {
        Endpoint e = routes.get(path);
        if (e == null) return null;
        try {
            return e.call(r);
        } catch (Fail f) {
            return map("status", f.status, "error", f.getMessage());
        }
    }

    /**
     * Takes alternating keys and values. LinkedHashMap keeps the keys in argument order, so
     * map("a", 1, "b", 2) gives {a=1, b=2}. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * login builds its own top-level shape instead, with token beside data.
     */
    static Map<String, Object> ok(Object data) { return map("status", 200, "data", data); }

    static void check(boolean ok, String error) { if (!ok) throw new Fail(0, error); }

    /** The token's user; a missing or unknown token is -9. */
    User user(Req r) {
        // Within this class only login adds tokens and only logout removes the one it is given, so
        // a token stays valid after the user logs in again elsewhere.
        Integer id = s.tokens.get(r.get("token"));
        if (id == null) throw new Fail(-9, "请先登录");
        return s.userById(id);
    }

    /** Guests (empty token) are allowed; an unknown token is still -9. */
    User guestOrUser(Req r) { return r.get("token").isEmpty() ? null : user(r); }

    /**
     * A user counts as a driver only when carId is non-empty. A non-driver gets status 0, not -9.
     */
    User driver(Req r) {
        User u = user(r);
        check(!u.carId.isEmpty(), "您还不是司机");
        return u;
    }

    /**
     * A missing, non-numeric or below-1 page gives page 1: "abc" gives 1, "-3" gives 1 and "2"
     * gives 2.
     */
    static int page(Req r) {
        try { return Math.max(1, Integer.parseInt(r.get("page"))); } catch (NumberFormatException e) { return 1; }
    }

    /** Page r.page of the list, 10 a page. */
    static <T> List<T> page(List<T> all, Req r) {
        // With 23 items, page 3 starts at 20 and returns items 20 to 22. Page 4 starts at 30,
        // which is past the end, and returns an empty list. The result is a copy, not a subList
        // view of the source.
        int from = (page(r) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    /**
     * Only ISO dates (year-month-day with two-digit month and day) parse. Anything else, including
     * "", becomes a status 0 refusal with the caller's message.
     */
    static LocalDate day(String text, String error) {
        try { return LocalDate.parse(text); } catch (DateTimeParseException e) { throw new Fail(0, error); }
    }

    /**
     * Turns a stored path into a full image address. The room detail endpoint sends its images
     * without this prefix.
     */
    String url(String path) { return "http://images.example" + path; }

    // ---------- item shapes: the keys the app reads of a room, order, coupon, ride and region ----------

    Map<String, Object> roomItem(Room m) {
        // thumb uses the first stored image, so a room must have at least one image or get(0)
        // throws.
        return map("room_id", "" + m.id, "thumb", url(m.images.get(0)), "status", s.roomStatus(m), "room_name", m.name,
                "type_name", s.typeName(m.typeId), "check_in_num", m.checkInNum, "city", s.city(m).name,
                "county", s.region(m.districtId).name, "price", Store.money(m.price), "vip_price", Store.money(m.vipPrice));
    }

    Map<String, Object> orderItem(Order o) {
        // The order stores only the room id, so each item shows the room's details as they are
        // when the answer is built. room_sum is always "1".
        Room m = s.room("" + o.roomId);
        return map("order_id", "" + o.id, "order_sn", o.sn, "room_id", "" + m.id, "room_sum", "1", "room_name", m.name,
                "amount", Store.money(o.amount), "user_name", o.userName, "tel", o.tel, "add_time", o.addTime,
                "check_in_time", "" + o.checkIn, "check_out_time", "" + o.checkOut, "order_status", Store.orderStatus(o),
                "pay_status", o.paid ? "已支付" : "未支付", "city", s.city(m).name, "county", s.region(m.districtId).name,
                "room_tel", m.tel, "address", m.address, "room_number", m.roomNumber, "type_name", s.typeName(m.typeId),
                "check_in_num", m.checkInNum, "thumb", url(m.images.get(0)), "company", m.company,
                "vip_price", Store.money(m.vipPrice), "price", Store.money(m.price));
    }

    static Map<String, Object> couponItem(Coupon c) {
        // Coupon dates are shown with dots (year.month.day), while order items send ISO dates.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        return map("c_id", "" + c.id, "user_id", "" + c.userId, "money", Store.money(c.money), "full_money", Store.money(c.fullMoney),
                "status", Store.couponStatus(c), "city", c.city, "start_time", c.start.format(f), "end_time", c.end.format(f));
    }

    /** A ride row; phone is the other side's (the driver's for a passenger, the passenger's for a driver). */
    Map<String, Object> rideItem(Ride d, boolean forDriver) {
        // For a passenger's list the other side is driverId. A ride no driver has accepted may
        // have no such user, and then phone is "".
        User other = s.userById(forDriver ? d.userId : d.driverId);
        return map("addtime", d.addTime, "origin", d.origin, "destination", d.destination, "ordersn", d.sn,
                "status", RIDE_STATES[d.state], "timing", d.timing, "phone", other == null ? "" : other.mobile);
    }

    static Map<String, Object> regionItem(Region g) { return map("region_id", "" + g.id, "region_name", g.name); }

    /**
     * Parent 0 gives the top level, as /api/region/province uses it. Order follows s.regions.
     */
    List<Object> regionsUnder(int parent) {
        List<Object> list = new ArrayList<>();
        for (Region g : s.regions) if (g.parent == parent) list.add(regionItem(g));
        return list;
    }

    /** Unused, started, unexpired and valid in the room's city ("全国通用" = any city). */
    boolean fits(Coupon c, Room m) {
        // The start date is compared with today, so a coupon awarded today is usable at once. The
        // city test compares names.
        return "0".equals(Store.couponStatus(c)) && !c.start.isAfter(LocalDate.now()) && (c.city.equals("全国通用") || c.city.equals(s.city(m).name));
    }

    /**
     * Both id and owner must match, so another user's coupon id answers "not found". total is the
     * price before discount: a coupon that needs 100 is refused on a total of 90.
     */
    Coupon usableCoupon(String id, User u, Room m, BigDecimal total) {
        for (Coupon c : s.coupons) {
            if (!String.valueOf(c.id).equals(id) || c.userId != u.id) continue;
            check(fits(c, m), "该优惠券不可用");
            check(total.compareTo(c.fullMoney) >= 0, "此优惠券不足满减金额，不能使用");
            return c;
        }
        throw new Fail(0, "优惠券不存在");
    }

    Room room(Req r) {
        Room m = s.room(r.get("room_id"));
        check(m != null, "房间不存在");
        return m;
    }

    Ride ride(String sn) {
        // Linear search by serial number. It gives null when nothing matches, and each caller
        // turns that into its own refusal.
        for (Ride d : s.rides) if (d.sn.equals(sn)) return d;
        return null;
    }

    /** An accepted, unfinished ride of the driver: any kind, or only immediate ones (a booked ride doesn't keep him busy now). */
    boolean hasOpenTrip(User driver, boolean immediateOnly) {
        // Only state 1 counts. With immediateOnly, a ride whose timing is not "0" (a booking) is
        // ignored.
        for (Ride d : s.rides) if (d.driverId == driver.id && d.state == 1 && (!immediateOnly || "0".equals(d.timing))) return true;
        return false;
    }

    /**
     * Ids come from the same nextId counter as users and orders. The coupon is valid in every city
     * from today for 30 days.
     */
    Coupon award(int userId, int money, int full) {
        Coupon c = new Coupon();
        c.id = s.nextId++; c.userId = userId; c.money = BigDecimal.valueOf(money); c.fullMoney = BigDecimal.valueOf(full);
        c.city = "全国通用"; c.start = LocalDate.now(); c.end = c.start.plusDays(30);
        s.coupons.add(c);
        return c;
    }

    Order myOrder(User u, Req r) {
        // Ids are compared as strings against the raw order_id field. Only the caller's orders
        // match, so another user's order id also gives "not found".
        for (Order o : s.orders) if (String.valueOf(o.id).equals(r.get("order_id")) && o.userId == u.id) return o;
        throw new Fail(0, "订单不存在");
    }

    /** Checks and uses up the mobile's SMS code. */
    void useCode(String mobile, String code) {
        // The stored array is [code, send time in millis, used flag "0" or "1"].
        String[] sent = s.codes.get(mobile);
        // Expiry and use are checked before the code itself. After 10 minutes even the right code
        // fails, and a wrong guess does not use up the code.
        check(sent != null && "0".equals(sent[2]) && System.currentTimeMillis() - Long.parseLong(sent[1]) < CODE_MILLIS,
                "验证码已失效，请重新获取");
        check(sent[0].equals(code), "验证码错误");
        // The code is marked used only after a match, so each code serves one register or reset.
        sent[2] = "1";
    }

    /**
     * Registering the same path again replaces the earlier endpoint.
     */
    void on(String path, Endpoint e) { routes.put(path, e); }

    /**
     * All endpoints are registered here. Handlers keep no state of their own and read and change
     * only Store.
     */
    Api(Store store) {
        s = store;

        // ---------- accounts ----------
        on("/api/index/getcode", r -> {
            String mobile = r.get("mobile");
            check(MOBILE.matcher(mobile).matches(), "请输入正确的手机号");
            // flag "1" asks for a password reset and needs a registered mobile. Any other flag
            // asks for registration and needs an unregistered one.
            if ("1".equals(r.get("flag"))) check(s.userByMobile(mobile) != null, "该手机号尚未注册");
            else check(s.userByMobile(mobile) == null, "该手机号已注册，请直接登录");
            // The code always has six digits: nextInt(1000000) gives 0 to 999999 and %06d pads it,
            // so 42 becomes "000042". A new request replaces any earlier code for that mobile.
            String code = String.format("%06d", random.nextInt(1000000));
            s.codes.put(mobile, new String[]{code, "" + System.currentTimeMillis(), "0"});
            // The code is only printed to the server console.
            System.out.println("[server] SMS to " + mobile + ": 您的验证码是 " + code);
            return ok(map());
        });
        on("/api/register/sendreg", r -> {
            String mobile = r.get("mobile"), pwd = r.get("password");
            check(MOBILE.matcher(mobile).matches(), "请输入正确的手机号");
            check(s.userByMobile(mobile) == null, "该手机号已注册，请直接登录");
            check(pwd.length() >= 6, "密码不能少于6位");
            check(pwd.equals(r.get("passwords")), "两次密码输入不一致");
            // The code is checked last, so a refusal over the mobile or the password leaves the
            // code unused.
            useCode(mobile, r.get("obj"));
            User u = new User();
            // The default name ends with the last four digits of the 11-digit mobile, so
            // 13812345678 gives "用户5678".
            u.id = s.nextId++; u.mobile = mobile; u.password = pwd; u.name = "用户" + mobile.substring(7);
            u.photo = s.settings.get("default_photo");
            s.users.add(u);
            return ok(map("user_id", "" + u.id));
        });
        on("/api/register/seekpwd", r -> {
            String mobile = r.get("mobile"), pwd = r.get("password");
            User u = s.userByMobile(mobile);
            check(u != null, "该手机号尚未注册");
            check(pwd.length() >= 6, "密码不能少于6位");
            check(pwd.equals(r.get("passwords")), "两次密码输入不一致");
            // A wrong or expired code stops here, before the password changes.
            useCode(mobile, r.get("obj"));
            u.password = pwd;
            return ok(map());
        });
        on("/api/login/login", r -> {
            User u = s.userByMobile(r.get("mobile"));
            check(u != null, "该手机号尚未注册");
            // Passwords are stored and compared as plain strings.
            check(u.password.equals(r.get("password")), "密码错误");
            // A random UUID without its dashes, 32 hex characters. Each login adds a new token
            // without removing earlier ones.
            String token = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(token, u.id);
            Map<String, Object> data = map("user_id", "" + u.id, "user_name", u.name, "photo", map("img_thumb", url(u.photo)),
                    "phone", u.mobile, "gender", u.gender, "birth", u.birth, "car_id", u.carId, "car_number", u.carNumber);
            // This answer is not built with ok(): the token sits beside data at the top level.
            return map("status", 200, "token", token, "data", data);
        });
        on("/api/login/logout", r -> {
            // user(r) runs first, so an unknown token gives -9 before anything changes. Logging
            // out also sets duty to "0", which takes a driver off duty.
            user(r).duty = "0";
            s.tokens.remove(r.get("token"));
            return ok(map());
        });
        on("/api/user/addinfo", r -> {
            User u = user(r);
            String name = r.get("nickname").trim(), gender = r.get("gender"), birth = r.get("birth");
            check(!name.isEmpty(), "请输入昵称");
            check(gender.matches("[012]"), "请选择性别");
            // "0000-00-00" stands for no birthday and is stored as it is. Other values may use
            // unpadded month and day, so "1990-1-5" is accepted and stored as "1990-01-05".
            if (!"0000-00-00".equals(birth)) {
                try {
                    LocalDate b = LocalDate.parse(birth, DateTimeFormatter.ofPattern("yyyy-M-d"));
                    // The Fail thrown by check is not a DateTimeParseException, so it leaves the
                    // try with its own message.
                    check(!b.isAfter(LocalDate.now()), "生日不能晚于今天");
                    birth = b.toString();
                } catch (DateTimeParseException e) {
                    throw new Fail(0, "生日格式不正确");
                }
            }
            // The fields are set only after every check has passed, so a refusal changes nothing.
            u.name = name; u.gender = gender; u.birth = birth;
            return ok(map());
        });
        on("/api/user/portrait", r -> {
            User u = user(r);
            Upload img = r.files.get("img");
            check(img != null && img.bytes.length > 0, "请选择头像图片");
            // nextSn makes each upload's path new: user 7 with nextSn 12 gets
            // "/upload/portrait_7_12.jpg". Earlier uploads stay in s.uploads.
            String path = "/upload/portrait_" + u.id + "_" + (s.nextSn++) + ".jpg";
            s.uploads.put(path, img.bytes);
            u.photo = path;
            return ok(map("photo", map("img_thumb", url(path))));
        });

        // ---------- rooms ----------
        on("/api/index/region", r -> {
            String name = r.get("region_name").trim();
            for (Region g : s.regions)
                if (g.parent != 0 && (g.name.equals(name) || g.name.equals(name + "市"))) return ok(map("region_id", "" + g.id, "region_name", g.name));
            throw new Fail(0, "该地区暂未开通");
        });
        on("/api/index/index", r -> {
            String region = r.get("region_id"), type = r.get("type");
            List<Room> list = new ArrayList<>();
            for (Room m : s.rooms) {
                Region d = s.region(m.districtId);
                // A room matches when region_id is its district, the district's parent (the city)
                // or that city's parent, so any level of the region tree can filter. An empty
                // region or type means no filter on it.
                boolean inRegion = region.isEmpty() || region.equals("" + d.id) || region.equals("" + d.parent)
                        || region.equals("" + s.region(d.parent).parent);
                if (inRegion && (type.isEmpty() || type.equals("" + m.typeId))) list.add(m);
            }
            Comparator<Room> byPrice = Comparator.comparing((Room m) -> m.price);
            // Sorts by price ascending, or descending when price is "1". List.sort is stable, so
            // equal prices keep s.rooms order.
            list.sort("1".equals(r.get("price")) ? byPrice.reversed() : byPrice);
            List<Object> data = new ArrayList<>(), types = new ArrayList<>();
            for (Room m : page(list, r)) data.add(roomItem(m));
            for (RoomType t : s.types) types.add(map("type_id", "" + t.id, "type_name", t.name));
            // The type list sits beside data at the top level and is sent whole with every page.
            return map("status", 200, "data", data, "type", types);
        });
        on("/api/index/getSelectedRegion", r -> {
            List<Object> hot = new ArrayList<>(), open = new ArrayList<>();
            for (Region g : s.regions) {
                if (g.hot) hot.add(regionItem(g));
                // s.city is compared by reference with the Region object. break adds a city at
                // most once, however many rooms it has, and a hot city with rooms appears in both
                // lists.
                for (Room m : s.rooms) if (s.city(m) == g) { open.add(regionItem(g)); break; }
            }
            return ok(map("hot", hot, "open", open));
        });
        on("/api/room/index", r -> {
            // Guests see the room with collect "0"; an unknown token is still refused with -9.
            User u = guestOrUser(r);
            Room m = room(r);
            Order in = s.occupant(m);
            boolean collected = false;
            for (Collect c : s.collects) collected |= u != null && c.userId == u.id && c.roomId == m.id;
            List<Object> imgs = new ArrayList<>(), taken = new ArrayList<>();
            // Both image fields carry the stored path as it is, without url().
            for (String path : m.images) imgs.add(map("img_thumb", path, "img_original", path));
            for (LocalDate d : s.takenDays(m)) taken.add("" + d);
            Map<String, Object> data = map("room_id", "" + m.id, "room_name", m.name, "status", s.roomStatus(m), "tel", m.tel,
                    "price", Store.money(m.price), "vip_price", Store.money(m.vipPrice), "service", m.service,
                    "longs", m.lng, "lat", m.lat, "lock_date", taken,
                    "rent_date", map("check_in_time", in == null ? "" : "" + in.checkIn, "check_out_time", in == null ? "" : "" + in.checkOut),
                    "address", m.address, "room_number", m.roomNumber, "type_name", s.typeName(m.typeId), "company", m.company,
                    "img", imgs, "collect", collected ? "1" : "0", "check_in_num", m.checkInNum);
            return ok(data);
        });
        on("/api/room/roomdatelist", r -> {
            Room m = room(r);
            List<Object> taken = new ArrayList<>();
            for (LocalDate d : s.takenDays(m)) taken.add("" + d);
            return ok(taken);
        });

        // ---------- favourites ----------
        on("/api/collect/add", r -> {
            User u = user(r);
            Room m = room(r);
            // Refuses a room the user has already saved, so each user and room pair is stored
            // once.
            for (Collect c : s.collects) check(c.userId != u.id || c.roomId != m.id, "重复收藏");
            Collect c = new Collect();
            c.userId = u.id; c.roomId = m.id;
            // Added at the front, so the favourites list comes newest first.
            s.collects.add(0, c);
            return ok(map());
        });
        on("/api/collect/del", r -> {
            User u = user(r);
            // removeIf gives false when nothing matched, and that becomes the refusal. room_id is
            // compared as a string, so it need not be a number.
            check(s.collects.removeIf(c -> c.userId == u.id && String.valueOf(c.roomId).equals(r.get("room_id"))), "您还没有收藏该房间");
            return ok(map());
        });
        on("/api/collect/index", r -> {
            User u = user(r);
            List<Room> mine = new ArrayList<>();
            for (Collect c : s.collects) if (c.userId == u.id) mine.add(s.room("" + c.roomId));
            List<Object> data = new ArrayList<>();
            for (Room m : page(mine, r)) data.add(roomItem(m));
            return ok(data);
        });

        // ---------- coupons ----------
        on("/api/coupon/index", r -> {
            User u = user(r);
            List<Coupon> mine = new ArrayList<>();
            // Inserting at the front reverses s.coupons order. award appends, so the newest coupon
            // comes first.
            for (Coupon c : s.coupons) if (c.userId == u.id) mine.add(0, c);
            List<Object> data = new ArrayList<>();
            for (Coupon c : page(mine, r)) data.add(couponItem(c));
            return ok(data);
        });
        on("/api/coupon/getRoomCoupon", r -> {
            User u = user(r);
            Room m = room(r);
            List<Object> data = new ArrayList<>();
            // This list is not paged and holds only coupons that fit the room now. The minimum
            // spend is checked later, when the order is placed.
            for (Coupon c : s.coupons) if (c.userId == u.id && fits(c, m)) data.add(couponItem(c));
            return ok(data);
        });

        // ---------- orders ----------
        on("/api/order/add", r -> {
            User u = user(r);
            Room m = room(r);
            // A room with status "1" cannot be booked.
            check(!"1".equals(m.status), "该房间维修中，暂不能预订");
            LocalDate in = day(r.get("check_in"), "请选择入住日期"), out = day(r.get("check_out"), "请选择退租日期");
            // Check-in may be today, and check-out may be the same day as check-in.
            check(!in.isBefore(LocalDate.now()), "入住日期不能早于今天");
            check(!out.isBefore(in), "退租日期不能早于入住日期");
            check(!r.get("user_name").trim().isEmpty(), "请输入姓名");
            check(MOBILE.matcher(r.get("tel")).matches(), "请输入正确手机号格式");
            Order o = new Order();
            o.roomId = m.id; o.checkIn = in; o.checkOut = out;
            List<LocalDate> taken = s.takenDays(m);
            // Each day from check-in up to, but not including, Store.end(o) must be free. The
            // refusal names the first taken day.
            for (LocalDate d = in; d.isBefore(Store.end(o)); d = d.plusDays(1)) check(!taken.contains(d), d + " 已被预订，请重新选择日期");
            // Nights are the day difference, with a minimum of one, so a same-day stay is charged
            // one night. Three nights at a vip_price of 120 come to 360.
            long nights = Math.max(1, out.toEpochDay() - in.toEpochDay());
            // Orders are always charged at vip_price, never at price.
            BigDecimal total = m.vipPrice.multiply(BigDecimal.valueOf(nights));
            Coupon c = r.get("c_id").isEmpty() ? null : usableCoupon(r.get("c_id"), u, m, total);
            // Starting from 360, a coupon of 10 off 100 gives 350. A coupon of 10 off 400 would
            // already have been refused in usableCoupon.
            if (c != null) total = total.subtract(c.money);
            BigDecimal sent;
            try { sent = new BigDecimal(r.get("price")); } catch (NumberFormatException e) { throw new Fail(0, "订单金额有误"); }
            // compareTo ignores scale, so "350", "350.0" and "350.00" all pass. The refusal tells
            // the app the right amount.
            check(sent.compareTo(total) == 0, "订单金额有误，应付" + Store.money(total) + "元");
            // The coupon is marked used only after every check, so a refused order keeps it
            // unused.
            if (c != null) c.used = true;
            o.id = s.nextId++; o.sn = s.newSn(); o.userId = u.id; o.couponId = c == null ? 0 : c.id;
            o.userName = r.get("user_name").trim(); o.tel = r.get("tel"); o.amount = total; o.addTime = Store.now();
            s.orders.add(o);
            return ok(map("amount", Store.money(total), "order_sn", o.sn, "pay_status", "未支付"));
        });
        on("/api/order/index", r -> {
            User u = user(r);
            List<Order> mine = new ArrayList<>();
            // Inserting at the front puts the newest order first.
            for (Order o : s.orders) if (o.userId == u.id) mine.add(0, o);
            List<Object> data = new ArrayList<>();
            for (Order o : page(mine, r)) data.add(orderItem(o));
            return ok(data);
        });
        on("/api/order/details", r -> {
            // No token is needed: any caller with the serial number gets the order, wrapped in a
            // one-item list.
            for (Order o : s.orders) if (o.sn.equals(r.get("order_sn"))) return ok(List.of(orderItem(o)));
            throw new Fail(0, "订单不存在");
        });
        on("/api/order/del", r -> {
            Order o = myOrder(user(r), r);
            // An unpaid order can always be deleted. A paid one can be deleted only when
            // Store.orderStatus gives "3".
            check(!o.paid || "3".equals(Store.orderStatus(o)), "订单尚未结束，不能删除");
            // An unpaid order gives its coupon back.
            for (Coupon c : s.coupons) if (c.id == o.couponId && !o.paid) c.used = false;
            s.orders.remove(o);
            return ok(map());
        });
        on("/api/order/checkingout", r -> {
            Order o = myOrder(user(r), r);
            // Checking out is allowed only while orderStatus is "2".
            check("2".equals(Store.orderStatus(o)), "该订单不在入住中，不能退房");
            o.checkedOut = true;
            // If the booked check-out is still ahead, the stored stay now ends today.
            if (LocalDate.now().isBefore(o.checkOut)) o.checkOut = LocalDate.now();
            return ok(map());
        });
        on("/api/order/lockcode", r -> {
            Order o = myOrder(user(r), r);
            // A key needs payment first and then a current stay (orderStatus "2").
            check(o.paid, "订单未支付，不能获取电子钥匙");
            check("2".equals(Store.orderStatus(o)), "不在入住期内，不能获取电子钥匙");
            return ok(map("room_pwd", s.room("" + o.roomId).pwd));
        });

        // ---------- franchise and feedback ----------
        on("/api/region/province", r -> ok(regionsUnder(0)));
        // Keeps only the digits and puts "0" in front, so "" or "abc" becomes 0 (the top level)
        // and "12" becomes 12. City and county share this handler because each just lists the
        // children of region_id.
        Endpoint under = r -> ok(regionsUnder(Integer.parseInt("0" + r.get("region_id").replaceAll("\\D", ""))));
        on("/api/region/city", under);
        on("/api/region/county", under);
        on("/api/league/apply", r -> {
            User u = user(r);
            Application a = new Application();
            a.userId = u.id; a.name = r.get("name").trim(); a.tel = r.get("tel"); a.province = r.get("province");
            a.city = r.get("city"); a.county = r.get("county"); a.address = r.get("address").trim(); a.remarks = r.get("remarks");
            check(!a.name.isEmpty(), "请输入姓名");
            check(MOBILE.matcher(a.tel).matches(), "请输入正确的手机号");
            // Uses the same digit parsing. The county's parent is taken as the city, and the sent
            // city and province must equal that city's id and its parent's id, so a mismatched
            // choice is refused.
            Region county = s.region(Integer.parseInt("0" + a.county.replaceAll("\\D", "")));
            Region city = county == null ? null : s.region(county.parent);
            check(city != null && ("" + city.id).equals(a.city) && ("" + city.parent).equals(a.province), "请选择所在地区");
            check(!a.address.isEmpty(), "请输入详细地址");
            s.applications.add(a);
            return ok(map());
        });
        on("/api/feedback/index", r -> {
            User u = user(r);
            Feedback f = new Feedback();
            f.userId = u.id; f.content = r.get("content").trim(); f.contact = r.get("contact").trim();
            check(!f.content.isEmpty(), "请输入反馈内容");
            s.feedback.add(f);
            return ok(map());
        });

        // ---------- rides ----------
        on("/api/status/userstatus", r -> {
            User u = user(r);
            // A driver gets "2" while any accepted ride is unfinished, bookings included;
            // otherwise they get the duty flag "0" or "1". A driver's answer has no user key.
            if (!u.carId.isEmpty()) return ok(map("chauffeur", hasOpenTrip(u, false) ? "2" : u.duty));
            for (Ride d : s.rides)
                if (d.userId == u.id && d.state == 0) return ok(map("user", "1", "origin", d.origin, "destination", d.destination));
            return ok(map("user", "0"));
        });
        on("/api/rentcar/callcar", r -> {
            User u = user(r);
            Ride d = new Ride();
            d.origin = r.get("origin").trim(); d.destination = r.get("destination").trim();
            d.lng = r.get("longitude"); d.lat = r.get("latitude"); d.timing = r.get("timing");
            check(!d.origin.isEmpty(), "请输入出发地！");
            check(!d.destination.isEmpty(), "请输入目的地！");
            // timing "0" means a ride now. Any other value must be a MINUTE-format time later than
            // now.
            if (!"0".equals(d.timing)) {
                try {
                    // Only parse errors are caught, so the Fail from check passes through with its
                    // own message.
                    check(LocalDateTime.parse(d.timing, MINUTE).isAfter(LocalDateTime.now()), "预约时间不能早于当前时间");
                } catch (DateTimeParseException e) {
                    throw new Fail(0, "请选择预约时间");
                }
            }
            for (Ride o : s.rides)
                check(o.userId != u.id || o.state != 0 && !(o.state == 1 && "0".equals(o.timing)), "您有正在进行的行程");
            List<User> drivers = new ArrayList<>();
            // Candidates are on-duty drivers, other than the caller, with no accepted immediate
            // ride. A driver busy only with bookings still counts.
            for (User x : s.users) if (!x.carId.isEmpty() && "1".equals(x.duty) && x.id != u.id && !hasOpenTrip(x, true)) drivers.add(x);
            check(!drivers.isEmpty(), "附近暂无司机，请稍后再试");
            d.sn = s.newSn(); d.userId = u.id; d.addTime = LocalDateTime.now().format(MINUTE);
            // The ride is stored in state 0 before the push, so acceptorder can find it by its
            // serial number.
            s.rides.add(d);
            // Only the driver nearest by distance gets the push. On a tie Collections.min keeps
            // the first in s.users order. Other drivers can still accept the ride if they send its
            // serial number.
            User nearest = Collections.min(drivers, Comparator.comparingDouble(x -> distance(x, d)));
            s.push(nearest.id, "您有新的叫车订单", Store.extras("type", "callcar", "time", d.addTime, "origin", d.origin,
                    "destination", d.destination, "order_sn", d.sn, "timing", d.timing));
            return ok(map("order_sn", d.sn));
        });
        on("/api/rentcar/stopcalling", r -> {
            User u = user(r);
            boolean any = false;
            // Every ride of the caller that is still calling is stopped, not just the newest.
            for (Ride d : s.rides) if (d.userId == u.id && d.state == 0) { d.state = 4; any = true; }
            check(any, "您当前没有正在叫车的行程");
            return ok(map());
        });
        on("/api/rentcar/callcarorder", r -> {
            User u = user(r);
            return ok(rides(r, d -> d.userId == u.id, false));
        });
        on("/api/chauffeur/listitem", r -> {
            User u = driver(r);
            // driver() refuses non-drivers with status 0.
            return ok(rides(r, d -> d.driverId == u.id, true));
        });
        on("/api/chauffeur/statusline", r -> {
            User u = driver(r);
            // Only "0" (off duty) or "1" (on duty) is accepted.
            check(r.get("status").matches("[01]"), "状态参数有误");
            u.duty = r.get("status");
            return ok(map());
        });
        on("/api/chauffeur/geoadd", r -> {
            User u = driver(r);
            try {
                // Both values are parsed only to check them. They are stored as the strings sent,
                // and distance parses them again.
                Double.parseDouble(r.get("longitude"));
                Double.parseDouble(r.get("latitude"));
            } catch (NumberFormatException e) {
                throw new Fail(0, "定位信息有误");
            }
            u.lng = r.get("longitude"); u.lat = r.get("latitude");
            return ok(map());
        });
        on("/api/chauffeur/acceptorder", r -> {
            User u = driver(r);
            Ride d = ride(r.get("order_sn"));
            // -1 covers both an unknown serial number and a ride already accepted or cancelled. Of
            // two drivers accepting the same ride, the second gets -1.
            if (d == null || d.state != 0) throw new Fail(-1, "该订单已被抢或已取消");
            // Only an immediate ride needs the driver to be free of other accepted immediate
            // rides. A booking can be accepted while busy.
            check(!"0".equals(d.timing) || !hasOpenTrip(u, true), "您还有未完成的行程");
            d.driverId = u.id; d.state = 1;
            if ("0".equals(d.timing)) {
                // The passenger's push carries the driver's average rating and count of finished
                // trips.
                s.push(d.userId, "司机已接单", Store.extras("type", "accept", "user_name", u.name, "grade", grade(u),
                        "order_count_number", "" + trips(u), "car_number", u.carNumber, "phone", u.mobile, "order_sn", d.sn));
            } else {
                s.push(d.userId, "预约成功", Store.extras("type", "booked", "order_sn", d.sn, "timing", d.timing));
            }
            // The passenger's mobile is returned to the driver.
            return ok(map("user_mobile", s.userById(d.userId).mobile));
        });
        // Finishing a trip (status 1) awards two coupons valid in every city for 30 days:
        // 10 yuan off 100 to the passenger (pushed as money) and 5 yuan off 50 to the driver (answered as money).
        on("/api/chauffeur/changeorderstatus", r -> {
            User u = driver(r);
            Ride d = ride(r.get("order_sn"));
            // Only the driver who accepted the ride can change it, and only while it is in state
            // 1.
            check(d != null && d.driverId == u.id, "订单不存在");
            check(d.state == 1, "该行程已结束");
            if ("1".equals(r.get("status"))) {
                d.state = 2;
                Coupon mine = award(u.id, 5, 50), theirs = award(d.userId, 10, 100);
                s.push(d.userId, "行程已结束", Store.extras("type", "finish", "money", Store.money(theirs.money), "order_sn", d.sn));
                return ok(map("money", Store.money(mine.money)));
            }
            // Any status other than "1" or "2" is refused here, before the ride changes.
            check("2".equals(r.get("status")), "状态参数有误");
            // State 3 marks the driver's cancel; the passenger's stopcalling uses 4.
            d.state = 3;
            s.push(d.userId, "您的行程已被司机取消", Store.extras("type", "cancel", "order_sn", d.sn));
            return ok(map());
        });
        on("/api/rentcar/comment", r -> {
            User u = user(r);
            Ride d = ride(r.get("order_sn"));
            // Only the passenger of a finished ride may rate it.
            check(d != null && d.userId == u.id && d.state == 2, "行程不存在或尚未结束");
            // One comment per ride serial number.
            for (Comment c : s.comments) check(!c.orderSn.equals(d.sn), "您已评价过该行程");
            // A single digit from 1 to 5, so "5.0" or "10" is refused.
            check(r.get("grade").matches("[1-5]"), "评分有误");
            Comment c = new Comment();
            c.orderSn = d.sn; c.userId = u.id; c.driverId = d.driverId; c.grade = Integer.parseInt(r.get("grade"));
            s.comments.add(c);
            return ok(map());
        });
        on("/api/rentcar/vote", r -> {
            User u = user(r);
            User x = s.userByMobile(r.get("tel"));
            check(x != null && !x.carId.isEmpty(), "该手机号不是司机");
            for (Vote v : s.votes)
                check(v.userId != u.id || v.driverId != x.id || !v.day.equals(LocalDate.now()), "今天已经给该司机投过票了");
            Vote v = new Vote();
            v.userId = u.id; v.driverId = x.id; v.day = LocalDate.now();
            s.votes.add(v);
            return ok(map());
        });
        // Drivers ranked by votes, then finished trips.
        on("/api/Chauffeur/top", r -> {
            // This only needs a valid token; the ranking is the same for every caller.
            user(r);
            List<User> drivers = new ArrayList<>();
            for (User x : s.users) if (!x.carId.isEmpty()) drivers.add(x);
            // Negated counts sort in descending order. Drivers with 3 votes and 2 trips, 3 votes
            // and 5 trips, and 4 votes and 0 trips rank as 4/0, then 3/5, then 3/2. Full ties go
            // to the lower id.
            drivers.sort(Comparator.comparingInt((User x) -> -votes(x)).thenComparingInt(x -> -trips(x)).thenComparingInt(x -> x.id));
            List<Object> data = new ArrayList<>();
            for (User x : drivers)
                data.add(map("car_id", x.carId, "gradesum", "" + trips(x), "car_name", x.name, "car_number", x.carNumber,
                        "vote", "" + votes(x), "sum", "" + s.rides.stream().filter(d -> d.driverId == x.id).count()));
            return ok(data);
        });
    }

    /** Page of rides, newest first; request status 0 = immediate, 1 = booked. */
    List<Object> rides(Req r, Predicate<Ride> f, boolean forDriver) {
        // status "1" selects bookings (timing other than "0"). Any other value, including a
        // missing one, selects immediate rides.
        boolean booked = "1".equals(r.get("status"));
        List<Ride> list = new ArrayList<>();
        // Inserting at the front reverses s.rides order before paging.
        for (Ride d : s.rides) if (f.test(d) && booked != "0".equals(d.timing)) list.add(0, d);
        List<Object> data = new ArrayList<>();
        for (Ride d : page(list, r)) data.add(rideItem(d, forDriver));
        return data;
    }

    int trips(User driver) {
        int n = 0;
        // Only finished rides (state 2) count.
        for (Ride d : s.rides) if (d.driverId == driver.id && d.state == 2) n++;
        return n;
    }

    int votes(User driver) {
        int n = 0;
        for (Vote v : s.votes) if (v.driverId == driver.id) n++;
        return n;
    }

    /** Star rating: average of the trip ratings, 5.0 before any. */
    String grade(User driver) {
        int sum = 0, n = 0;
        for (Comment c : s.comments) if (c.driverId == driver.id) { sum += c.grade; n++; }
        // Locale.ROOT keeps a dot as the decimal mark. Ratings of 5, 4 and 4 give 13/3 = 4.33,
        // shown as "4.3".
        return n == 0 ? "5.0" : String.format(Locale.ROOT, "%.1f", (double) sum / n);
    }

    /** Squared distance from the call to a driver's last geoadd position; a driver with none counts as farthest. */
    private static double distance(User x, Ride d) {
        try {
            // The longitude difference is scaled by the cosine of the call's latitude, because
            // degrees east cover less ground away from the equator: at latitude 60 a gap of 0.02
            // degrees counts as 0.01. No square root is taken, because only the order of distances
            // matters.
            double lat = Double.parseDouble(d.lat), dLat = Double.parseDouble(x.lat) - lat,
                    dLng = (Double.parseDouble(x.lng) - Double.parseDouble(d.lng)) * Math.cos(Math.toRadians(lat));
            return dLat * dLat + dLng * dLng;
        } catch (RuntimeException e) {
            // A missing or unparsable coordinate on either side lands here, including a null
            // string, which makes parseDouble throw.
            return Double.MAX_VALUE;
        }
    }
}
