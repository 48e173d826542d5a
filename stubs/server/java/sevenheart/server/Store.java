/*
 * Replacement for the app's backend (not the real one): the in-memory state of the replacement
 * server, seeded from stubs/server/data/seed.txt. Plain record-like classes that tests may read
 * through ReplacementServer's accessors.
 */
package sevenheart.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class Region { public int id, parent; public String name; public boolean hot; }

    public static class RoomType { public int id; public String name; }

    /** status is the room's own state: "0" free, "1" 维修中, "3" 打扫中; "2" 已出租 is derived from paid orders. */
    public static class Room {
        public int id, districtId, typeId;
        public String name, status, checkInNum, roomNumber, address, tel, company, lng, lat, service, pwd;
        public BigDecimal price, vipPrice;
        public List<String> images;
    }

    public static class User {
        public int id;
        public String mobile, password, name, gender = "0", birth = "0000-00-00", photo, carId = "", carNumber = "";
        /** Driver's duty line: "1" on duty, "0" off; last reported position. */
        public String duty = "0", lng = "", lat = "";
    }

    /** city "全国通用" is valid in every city. */
    public static class Coupon {
        public int id, userId;
        public BigDecimal money, fullMoney;
        public String city;
        public LocalDate start, end;
        public boolean used;
    }

    public static class Order {
        public int id, userId, roomId, couponId;
        public String sn, userName, tel, addTime;
        public BigDecimal amount;
        public LocalDate checkIn, checkOut;
        public boolean paid, checkedOut;
    }

    public static class Collect { public int userId, roomId; }

    public static class Application { public int userId; public String name, tel, province, city, county, address, remarks; }

    public static class Feedback { public int userId; public String content, contact; }

    /** state: 0 calling, 1 accepted, 2 finished, 3 cancelled by the driver, 4 stopped by the passenger. */
    public static class Ride {
        public String sn, origin, destination, lng, lat, timing, addTime;
        public int userId, driverId, state;
    }

    public static class Comment { public String orderSn; public int userId, driverId, grade; }

    public static class Vote { public int userId, driverId; public LocalDate day; }

    public static class Push {
        public final String message;
        public final Map<String, String> extras;
        Push(String message, Map<String, String> extras) { this.message = message; this.extras = extras; }
    }

    public static class Upload {
        public final byte[] bytes;
        Upload(byte[] bytes) { this.bytes = bytes; }
    }

    final Map<String, String> settings = new HashMap<>();
    final List<Region> regions = new ArrayList<>();
    final List<RoomType> types = new ArrayList<>();
    final List<Room> rooms = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Collect> collects = new ArrayList<>();
    final List<Application> applications = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final List<Ride> rides = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Vote> votes = new ArrayList<>();
    final Map<String, List<Push>> pushes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** mobile -> [code, sent-at millis, "1" once used else "0"] */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextId = 1000, nextSn = 1;

    /**
     * Reads the seed file: "[section]" lines, then one record a line with fields split by "|";
     * "#" starts a comment line. Dates may be "today", "today+N", "today-N" or yyyy-MM-dd.
     */
    Store(Path file) throws IOException {
        String section = "";
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) { section = line.substring(1, line.length() - 1); continue; }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (section) {
                case "setting": settings.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim()); break;
                case "region": {
                    Region r = new Region();
                    r.id = Integer.parseInt(f[0]); r.parent = Integer.parseInt(f[1]); r.name = f[2]; r.hot = "1".equals(f[3]);
                    regions.add(r); break;
                }
                case "type": { RoomType t = new RoomType(); t.id = Integer.parseInt(f[0]); t.name = f[1]; types.add(t); break; }
                case "room": {
                    Room m = new Room();
                    m.id = Integer.parseInt(f[0]); m.districtId = Integer.parseInt(f[1]); m.typeId = Integer.parseInt(f[2]);
                    m.name = f[3]; m.price = new BigDecimal(f[4]); m.vipPrice = new BigDecimal(f[5]); m.status = f[6];
                    m.checkInNum = f[7]; m.roomNumber = f[8]; m.address = f[9]; m.tel = f[10]; m.company = f[11];
                    m.lng = f[12]; m.lat = f[13]; m.service = f[14]; m.pwd = f[15]; m.images = Arrays.asList(f[16].split(","));
                    rooms.add(m); break;
                }
                case "user": {
                    User u = new User();
                    u.id = Integer.parseInt(f[0]); u.mobile = f[1]; u.password = f[2]; u.name = f[3]; u.gender = f[4];
                    u.birth = f[5]; u.carId = f[6]; u.carNumber = f[7]; u.photo = settings.get("default_photo");
                    users.add(u); break;
                }
                case "coupon": {
                    Coupon c = new Coupon();
                    c.id = Integer.parseInt(f[0]); c.userId = Integer.parseInt(f[1]); c.money = new BigDecimal(f[2]);
                    c.fullMoney = new BigDecimal(f[3]); c.city = f[4]; c.start = date(f[5]); c.end = date(f[6]); c.used = "1".equals(f[7]);
                    coupons.add(c); break;
                }
                case "order": {
                    Order o = new Order();
                    o.id = Integer.parseInt(f[0]); o.sn = f[1]; o.userId = Integer.parseInt(f[2]); o.roomId = Integer.parseInt(f[3]);
                    o.checkIn = date(f[4]); o.checkOut = date(f[5]); o.paid = "1".equals(f[6]); o.checkedOut = "1".equals(f[7]);
                    o.userName = f[8]; o.tel = f[9]; o.amount = new BigDecimal(f[10]);
                    o.addTime = (o.checkIn.isAfter(LocalDate.now()) ? LocalDate.now() : o.checkIn).minusDays(1) + " 10:00:00";
                    orders.add(o); break;
                }
                default: throw new IOException("unknown section " + section);
            }
        }
    }

    static LocalDate date(String s) {
        if (s.startsWith("today")) return LocalDate.now().plusDays(s.length() > 5 ? Integer.parseInt(s.substring(5)) : 0);
        return LocalDate.parse(s);
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** Money as the app shows and parses it: "298", "550.5". */
    static String money(BigDecimal v) { return v.stripTrailingZeros().toPlainString(); }

    /** A new order / ride number: time stamp plus a running number. */
    String newSn() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", nextSn++);
    }

    Region region(int id) { for (Region r : regions) if (r.id == id) return r; return null; }

    Room room(String id) { for (Room m : rooms) if (String.valueOf(m.id).equals(id)) return m; return null; }

    User userById(int id) { for (User u : users) if (u.id == id) return u; return null; }

    User userByMobile(String mobile) { for (User u : users) if (u.mobile.equals(mobile)) return u; return null; }

    String typeName(int id) { for (RoomType t : types) if (t.id == id) return t.name; return ""; }

    Region city(Room m) { return region(region(m.districtId).parent); }

    /** Last night + 1 of an order: a same-day stay is charged and held as one night. */
    static LocalDate end(Order o) {
        return o.checkedOut || o.checkOut.isAfter(o.checkIn) ? o.checkOut : o.checkIn.plusDays(1);
    }

    /** "1" new (unpaid, or paid before check-in), "2" 入住中 (paid, today within the stay), "3" 已退租. */
    static String orderStatus(Order o) {
        LocalDate t = LocalDate.now();
        if (o.checkedOut || o.paid && !t.isBefore(end(o))) return "3";
        if (o.paid && !t.isBefore(o.checkIn)) return "2";
        return "1";
    }

    /** The paid order living in the room today, if any. */
    Order occupant(Room m) {
        for (Order o : orders) if (o.roomId == m.id && "2".equals(orderStatus(o))) return o;
        return null;
    }

    String roomStatus(Room m) { return "0".equals(m.status) && occupant(m) != null ? "2" : m.status; }

    /** The nights the room's orders hold, each order from check-in up to (not including) its end. */
    List<LocalDate> takenDays(Room m) {
        List<LocalDate> days = new ArrayList<>();
        for (Order o : orders) {
            if (o.roomId != m.id) continue;
            for (LocalDate d = o.checkIn; d.isBefore(end(o)); d = d.plusDays(1)) if (!days.contains(d)) days.add(d);
        }
        days.sort(null);
        return days;
    }

    /** Expired = unused and past its last day. */
    static String couponStatus(Coupon c) {
        return c.used ? "1" : c.end.isBefore(LocalDate.now()) ? "2" : "0";
    }

    void push(int alias, String message, Map<String, String> extras) {
        pushes.computeIfAbsent(String.valueOf(alias), k -> new ArrayList<>()).add(new Push(message, extras));
        System.out.println("[server] push to " + alias + ": " + message + " " + extras);
    }

    static Map<String, String> extras(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
