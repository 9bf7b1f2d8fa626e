/*
 * Backend stand-in for the booking app: the one HTTP backend the app calls (accounts, vehicle
 * lookup, test locations with a daily quota, bookings, payments, test results), here on 127.0.0.1
 * with the JDK alone. Its state lives in memory, seeded at every start from stubs/backend/seed.json
 * (read relative to the working directory, the project root). Outside parties: the SMS gateway is
 * this server's log ("SMS to <phone>: <code>"); the bank is POST bank/bayar (nova), a call the app
 * never makes, which marks a booking paid.
 * Alone: java stubs/backend/BookingBackend.java [port]   (default 8080, ApiConfig's default)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BookingBackend {

    /** Answers one call: arg is the path's tail, who the session's phone (or the reset token). */
    interface Handler { Object answer(String arg, Map<String, String> form, String who); }

    static final int NONE = 0, SESSION = 1, RESET = 2;

    private final HttpServer server;
    private final Map<String, Object[]> routes = new HashMap<>();
    private final List<Map<String, Object>> users, vehicles, locations, tests, bookings, news;
    private final List<Object> holidays;
    private final int adm, lateFee;
    private final Map<String, String> sessions = new HashMap<>(), pending = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, String[]> resets = new HashMap<>(); // token -> {phone, code, "ok" once checked}
    private final Random random = new Random();

    @SuppressWarnings("unchecked")
    private BookingBackend(int port) throws IOException {
        LocalDate today = LocalDate.now();
        String text = Pattern.compile("\\{today([+-]\\d+)?}").matcher(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), UTF_8))
                .replaceAll(m -> today.plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))).toString());
        Map<String, Object> seed = (Map<String, Object>) new Json(text).value();
        users = (List<Map<String, Object>>) seed.get("users");
        vehicles = (List<Map<String, Object>>) seed.get("vehicles");
        locations = (List<Map<String, Object>>) seed.get("locations");
        tests = (List<Map<String, Object>>) seed.get("tests");
        bookings = (List<Map<String, Object>>) seed.get("bookings");
        news = (List<Map<String, Object>>) seed.get("news");
        holidays = (List<Object>) seed.get("holidays");
        adm = num(seed.get("adm"));
        lateFee = num(seed.get("denda_per_bulan"));
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a fresh stand-in on 127.0.0.1:port. */
    public static BookingBackend start(int port) {
        try {
            return new BookingBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code "sent by SMS" to this phone. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    private void route(String method, String path, int auth, Handler h) {
        routes.put(path, new Object[]{method, auth, h});
    }

    private void routes() {
        // Accounts
        route("POST", "login", NONE, (a, f, u) -> {
            Map<String, Object> user = find(users, "no_telp", f.get("no_telp"));
            if (user == null || !user.get("password").equals(f.get("password")))
                return map("error", true, "message", "Nomor telepon atau password salah");
            return session(f.get("no_telp"), "Login berhasil");
        });
        route("POST", "register/requestcode", NONE, (a, f, u) -> {
            Map<String, Object> d = object(f.get("data"));
            String phone = str(d.get("no_telp"));
            if (str(d.get("nama")).isEmpty() || phone.isEmpty() || str(d.get("password")).isEmpty())
                return map("error", true, "message", "Data pendaftaran belum lengkap");
            if (find(users, "no_telp", phone) != null) return map("error", true, "message", "Nomor telepon sudah terdaftar");
            pending.put(phone, sms(phone));
            return map("error", false, "message", "Kode verifikasi dikirim ke " + phone);
        });
        route("POST", "register/activation", NONE, (a, f, u) -> {
            Map<String, Object> d = object(f.get("data"));
            String phone = str(d.get("no_telp"));
            if (find(users, "no_telp", phone) != null) return map("error", true, "message", "Nomor telepon sudah terdaftar");
            if (pending.get(phone) == null || !pending.get(phone).equals(f.get("no_validasi")))
                return map("error", true, "message", "Kode verifikasi salah");
            pending.remove(phone);
            users.add(map("no_telp", phone, "password", d.get("password"), "nama", d.get("nama"), "ktp", "-"));
            return session(phone, "Akun berhasil diaktifkan");
        });
        route("POST", "register/forgetpass", NONE, (a, f, u) -> {
            String phone = f.get("no_telp"), token = UUID.randomUUID().toString();
            if (find(users, "no_telp", phone) == null) return map("error", true, "message", "Nomor telepon belum terdaftar");
            resets.put(token, new String[]{phone, sms(phone), ""});
            return map("error", false, "message", "Kode verifikasi dikirim ke " + phone, "access_token", token, "token_type", "Bearer");
        });
        route("POST", "register/validresetpass", RESET, (a, f, u) -> {
            String[] r = resets.get(u);
            if (!r[1].equals(f.get("code"))) return map("error", true, "message", "Kode verifikasi salah");
            r[2] = "ok";
            return map("error", false, "message", "Kode verifikasi benar");
        });
        route("POST", "register/resetpass", RESET, (a, f, u) -> {
            String[] r = resets.get(u);
            if (r[2].isEmpty()) return map("error", true, "message", "Kode verifikasi belum diperiksa");
            if (str(f.get("password")).isEmpty()) return map("error", true, "message", "Password tidak boleh kosong");
            find(users, "no_telp", r[0]).put("password", f.get("password"));
            resets.remove(u);
            return map("error", false, "message", "Password berhasil diubah, silakan login");
        });

        // Vehicles, locations, bookings
        route("GET", "news", SESSION, (a, f, u) -> map("news", !news.isEmpty(), "items", news));
        route("GET", "getidentitas/", SESSION, (a, f, u) -> {
            Map<String, Object> v = find(vehicles, "NoUji", a);
            if (v == null) return fail("Nomor uji " + a + " tidak ditemukan");
            Map<String, Object> m = map("valid", true, "error", false);
            m.putAll(v);
            m.putAll(state(v));
            return m;
        });
        route("GET", "checkdata/", SESSION, (a, f, u) -> {
            Map<String, Object> v = find(vehicles, "NoUji", a);
            if (v == null) return fail("Nomor uji " + a + " tidak ditemukan");
            Map<String, Object> s = state(v);
            return map("valid", true, "error", false, "sts", s.get("sts"), "pesan", s.get("pesan"));
        });
        route("POST", "getlokasi", SESSION, (a, f, u) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> l : locations)
                list.add(map("kode", l.get("kode"), "nama", l.get("nama"), "alamat", l.get("alamat"),
                        "status", free(l.get("kode"), LocalDate.now().plusDays(1)) > 0 ? "Tersedia" : "Penuh", "telp", l.get("telp"), "email", l.get("email")));
            return list;
        });
        route("POST", "getcalendernew", SESSION, (a, f, u) -> {
            List<Object> days = new ArrayList<>();
            for (int i = 1; i <= 30; i++) {
                LocalDate d = LocalDate.now().plusDays(i);
                days.add(map("date", d.toString(), "libur", holidays.contains(d.toString()), "penuh", free(f.get("lokasi"), d) <= 0));
            }
            return days;
        });
        route("POST", "getkuotanew", SESSION, (a, f, u) -> {
            Map<String, Object> l = find(locations, "kode", f.get("lokasi"));
            return map("sisa", String.valueOf(free(f.get("lokasi"), LocalDate.parse(f.get("date")))),
                    "kuota_awal", String.valueOf(l == null ? 0 : num(l.get("kuota"))), "lokasi", l == null ? "-" : l.get("nama"));
        });
        route("POST", "prosesbooking", SESSION, (a, f, u) -> {
            Map<String, Object> v = find(vehicles, "NoUji", object(f.get("databooking")).get("NoUji"));
            if (v == null) return fail("Data kendaraan tidak ditemukan");
            Map<String, Object> s = state(v), prev = last(v.get("NoUji"));
            int sts = (int) s.get("sts");
            LocalDate day = LocalDate.parse(f.get("date"));
            if (sts == 1 || sts == 2) return fail(str(s.get("pesan")));
            if (!day.isAfter(LocalDate.now()) || day.isAfter(LocalDate.now().plusDays(30))) return fail("Tanggal " + day + " di luar jadwal booking");
            if (holidays.contains(day.toString())) return fail("Tanggal " + day + " hari libur");
            if (free(f.get("lokasi"), day) <= 0) return fail("Kuota " + name(f.get("lokasi")) + " pada " + day + " sudah penuh");
            String nova = String.format("988%08d", bookings.size() + 1);
            Map<String, Object> b = map("nova", nova, "nouji", v.get("NoUji"), "no_telp", u, "lokasi", f.get("lokasi"), "tanggal", day.toString(),
                    "dibuat", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "batal", false, "bayar", "", "reff", "", "ntpd", "",
                    "retribusi", v.get("retribusina"), "denda", s.get("denda"), "adm", s.get("adm"), "total", s.get("total"));
            // A missed booking already paid carries its payment over to the new date.
            if (sts == 3 && paid(prev)) for (String k : new String[]{"bayar", "reff", "ntpd", "retribusi", "denda", "adm", "total"}) b.put(k, prev.get(k));
            bookings.add(b);
            return map("valid", true, "error", false, "pesan", "Booking berhasil, nomor pembayaran " + nova, "sts", sts, "nova", nova);
        });
        route("GET", "getbookingdetail/", SESSION, (a, f, u) -> {
            Map<String, Object> b = find(bookings, "nova", a);
            if (b == null || !b.get("no_telp").equals(u)) return "[]";
            Map<String, Object> v = find(vehicles, "NoUji", b.get("nouji")), user = find(users, "no_telp", u);
            String day = str(b.get("tanggal"));
            return map("valid", true, "nouji", b.get("nouji"), "nopol", v.get("Nopol"), "no_ssrd1", b.get("nova"), "lokadmuji", name(b.get("lokasi")),
                    "tglhabisuji", v.get("TGL_BERLAKU_UJI"), "tot_byr", b.get("total"), "status_bayar", paid(b) ? "Lunas" : "Belum Bayar", "tglbooked", day,
                    "pesan_keterangan", "Datang ke " + name(b.get("lokasi")) + " pada " + day + " pukul 08.00 - 12.00 WIB membawa buku uji dan STNK asli.",
                    "nsts_bayar", paid(b) ? "1" : "0", "wajib_peremajaan", "1".equals(v.get("wajib_pr")), "teks_peremajaan", v.get("pesan_pr"),
                    "tglcreate", b.get("dibuat"), "deadline", LocalDate.parse(day).minusDays(1) + " 23:59", "nobooking", "BK" + b.get("nova"),
                    "nama", v.get("NAMA"), "noktp", user.get("ktp"), "no_ntpd1", paid(b) ? b.get("ntpd") : "-", "namaktp", user.get("nama"),
                    "subjenis", v.get("DESCRIPTION"), "status_uji", status(b), "jam_datang", "08.00 - 12.00 WIB",
                    "penandatangan", find(locations, "kode", b.get("lokasi")).get("penandatangan"), "datebooking", day, "virtual_account", b.get("nova"),
                    "cancel", cancellable(b));
        });
        route("POST", "hapusbookingan", SESSION, (a, f, u) -> {
            Map<String, Object> b = find(bookings, "nova", f.get("nova"));
            if (b == null || !b.get("no_telp").equals(u) || !b.get("nouji").equals(f.get("nouji"))) return fail("Booking tidak ditemukan");
            if (!cancellable(b)) return fail(paid(b) ? "Booking yang sudah dibayar tidak dapat dibatalkan" : "Booking tidak dapat dibatalkan");
            b.put("batal", true);
            return map("valid", true, "error", false, "pesan", "Booking " + b.get("nova") + " dibatalkan");
        });
        route("POST", "gethistory", SESSION, (a, f, u) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> b : mine(u, true))
                list.add(map("nouji", b.get("nouji"), "lokasi", name(b.get("lokasi")), "tglbooked", b.get("tanggal"), "status_bayar", paid(b) ? "Lunas" : "Belum Bayar",
                        "status_uji", status(b), "no_reff", b.get("reff"), "tgl_bayar", paid(b) ? b.get("bayar") : "-", "total_bayar", b.get("total"),
                        "flag_retribusi", paid(b) ? "1" : "0", "retribusi", b.get("retribusi"), "nova", b.get("nova")));
            return map("valid", true, "error", false, "pesan", "", "data_history", list);
        });

        // Payments
        route("POST", "getpembayaran", SESSION, (a, f, u) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> b : mine(u, false))
                list.add(map("nouji", b.get("nouji"), "nopol", find(vehicles, "NoUji", b.get("nouji")).get("Nopol"), "nova", b.get("nova"), "no_ssrd1", b.get("nova"),
                        "lok_admuji", name(b.get("lokasi")), "tglbooked", b.get("tanggal"), "retribusi", b.get("retribusi"), "denda", b.get("denda"), "adm", b.get("adm"),
                        "total_bayar", b.get("total"), "status_bayar", paid(b) ? "Lunas" : "Belum Bayar", "datecreate", b.get("dibuat"),
                        "pesan_pembayaran", paid(b) ? "Dibayar " + b.get("bayar") : "Silakan lakukan pembayaran sebelum " + LocalDate.parse(str(b.get("tanggal"))).minusDays(1) + " 23:59"));
            return map("valid", true, "error", false, "pesan", "", "data_pembayaran", list);
        });
        route("POST", "cekpembayaran", SESSION, (a, f, u) -> {
            Map<String, Object> b = find(bookings, "nova", f.get("nova"));
            if (b == null || !b.get("no_telp").equals(u)) return map("valid", true, "error", true, "pesan", "Nomor pembayaran tidak ditemukan", "lunas", false);
            return map("valid", true, "error", false, "pesan", paid(b) ? "Pembayaran sudah diterima" : "Pembayaran belum diterima", "lunas", paid(b));
        });
        route("POST", "create/", SESSION, (a, f, u) -> {
            Map<String, Object> b = find(bookings, "nova", a);
            if (b == null || !b.get("no_telp").equals(u) || Boolean.TRUE.equals(b.get("batal"))) return map("success", false, "message", "Nomor pembayaran tidak ditemukan");
            if (paid(b)) return map("success", false, "message", "Booking sudah dibayar");
            if (!date(b).isAfter(LocalDate.now())) return map("success", false, "message", "Batas waktu pembayaran sudah lewat");
            return map("success", true, "message", "QRIS dibuat", "kode", qris(a, str(b.get("total"))), "no_penetapan", "SKRD-" + a, "panjang", 540, "lebar", 540);
        });
        route("POST", "bank/bayar", NONE, (a, f, u) -> {
            Map<String, Object> b = find(bookings, "nova", f.get("nova"));
            if (b == null || Boolean.TRUE.equals(b.get("batal"))) return map("error", true, "message", "Nomor pembayaran tidak ditemukan");
            if (paid(b)) return map("error", true, "message", "Sudah dibayar");
            if (!date(b).isAfter(LocalDate.now())) return map("error", true, "message", "Batas waktu pembayaran sudah lewat");
            b.put("bayar", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            b.put("reff", String.format("%012d", (long) random.nextInt(Integer.MAX_VALUE)));
            b.put("ntpd", "NTPD" + b.get("nova"));
            return map("error", false, "message", "Pembayaran " + b.get("nova") + " diterima", "no_reff", b.get("reff"));
        });

        // Test results
        route("POST", "getdatauji", SESSION, (a, f, u) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : tests) {
                Map<String, Object> v = find(vehicles, "NoUji", t.get("nouji"));
                if (u.equals(v.get("telp")) || find(mine(u, true), "nouji", t.get("nouji")) != null)
                    list.add(0, map("nouji", t.get("nouji"), "nopol", v.get("Nopol"), "tgl_uji", t.get("tgl_uji"), "tgl_berlaku_uji", t.get("tgl_berlaku_uji"),
                            "txthasiluji", t.get("hasiluji"), "lokasiuji", name(t.get("lokasi"))));
            }
            return map("valid", true, "error", false, "pesan", "", "datauji", list);
        });
        route("GET", "getdataujidetail/", SESSION, (a, f, u) -> {
            Map<String, Object> t = null, v = find(vehicles, "NoUji", a);
            for (Map<String, Object> x : tests) if (x.get("nouji").equals(a) && (t == null || str(x.get("tgl_uji")).compareTo(str(t.get("tgl_uji"))) > 0)) t = x;
            if (t == null) return fail("Data uji " + a + " tidak ditemukan");
            Map<String, Object> d = map("nama", v.get("NAMA"), "alamat", v.get("ALAMAT"), "nopol", v.get("Nopol"), "nobuku", v.get("NOBUKU"),
                    "subjen", v.get("DESCRIPTION"), "chasis", v.get("CHASIS"), "mesin", v.get("MESIN"), "statusuji", v.get("STATUSUJI"));
            d.putAll(t);
            d.remove("catatan");
            return map("valid", true, "error", false, "pesan", "", "datauji", json(d));
        });
        route("POST", "getdataulang", SESSION, (a, f, u) -> {
            for (Map<String, Object> t : tests)
                if (t.get("nouji").equals(f.get("nouji")) && t.get("tgl_uji").equals(f.get("tgl_uji"))) {
                    List<Object> notes = new ArrayList<>();
                    for (Object n : (List<?>) t.get("catatan")) notes.add(map("note_repair", n));
                    return map("valid", true, "error", false, "pesan", "", "datauji", notes);
                }
            return fail("Data uji tidak ditemukan");
        });
    }

    // Rules

    /** sts: 1 open booking, 3 last booking missed, 2 not due within 30 days, else 0; with the fees due. */
    private Map<String, Object> state(Map<String, Object> v) {
        LocalDate today = LocalDate.now(), due = LocalDate.parse(str(v.get("TGL_BERLAKU_UJI")));
        Map<String, Object> last = last(v.get("NoUji"));
        boolean open = last != null && !date(last).isBefore(today), missed = last != null && !open && !attended(last);
        int sts = open ? 1 : missed ? 3 : due.isAfter(today.plusDays(30)) ? 2 : 0;
        String pesan = open ? "Kendaraan sudah booking uji pada " + last.get("tanggal") + " di " + name(last.get("lokasi"))
                : missed ? "Booking uji pada " + last.get("tanggal") + " tidak dihadiri, silakan booking ulang"
                : sts == 2 ? "Masa berlaku uji sampai " + due + ", booking dibuka 30 hari sebelumnya"
                : "U".equals(v.get("STATUSUJI")) ? "Uji ulang dilakukan di lokasi uji pertama, " + name(v.get("LOK_ADMUJI")) : "Kendaraan dapat dibooking";
        int denda = due.isBefore(today) ? (int) (ChronoUnit.MONTHS.between(due, today) + 1) * lateFee : 0;
        Map<String, Object> ref = open || missed ? last : null;
        return map("NAMA_LOK_ADMUJI", name(v.get("LOK_ADMUJI")), "OLD_LOK_ADMUJI", v.get("LOK_ADMUJI"), "OLD_NAMA_LOK_ADMUJI", name(v.get("LOK_ADMUJI")),
                "NoVA", ref == null ? "-" : ref.get("nova"), "tglbooked", ref == null ? "-" : ref.get("tanggal"), "status_bayar", paid(ref) ? "1" : "0",
                "denda", String.valueOf(denda), "adm", String.valueOf(adm), "total", String.valueOf(num(v.get("retribusina")) + denda + adm),
                "kd_akun_pokok", "4120201", "data_pembayaran", "-", "sts", sts, "pesan", pesan);
    }

    private Map<String, Object> last(Object nouji) {
        Map<String, Object> last = null;
        for (Map<String, Object> b : bookings)
            if (b.get("nouji").equals(nouji) && !Boolean.TRUE.equals(b.get("batal")) && (last == null || date(b).isAfter(date(last)))) last = b;
        return last;
    }

    /** Places left: the quota less the bookings of that day and place; none on a holiday. */
    private int free(Object kode, LocalDate day) {
        Map<String, Object> l = find(locations, "kode", kode);
        if (l == null || holidays.contains(day.toString())) return 0;
        int n = num(l.get("kuota"));
        for (Map<String, Object> b : bookings) if (b.get("lokasi").equals(kode) && date(b).equals(day) && !Boolean.TRUE.equals(b.get("batal"))) n--;
        return n;
    }

    /** The user's bookings, newest date first; cancelled ones only when asked. */
    private List<Map<String, Object>> mine(String phone, boolean cancelled) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : bookings) if (b.get("no_telp").equals(phone) && (cancelled || !Boolean.TRUE.equals(b.get("batal")))) list.add(b);
        list.sort(Comparator.comparing(this::date).reversed());
        return list;
    }

    private boolean attended(Map<String, Object> b) {
        for (Map<String, Object> t : tests) if (t.get("nouji").equals(b.get("nouji")) && t.get("tgl_uji").equals(b.get("tanggal"))) return true;
        return false;
    }

    private boolean cancellable(Map<String, Object> b) {
        return !Boolean.TRUE.equals(b.get("batal")) && !paid(b) && date(b).isAfter(LocalDate.now().minusDays(1));
    }

    private String status(Map<String, Object> b) {
        return Boolean.TRUE.equals(b.get("batal")) ? "Dibatalkan" : attended(b) ? "Sudah Uji" : date(b).isBefore(LocalDate.now()) ? "Tidak Hadir" : "Menunggu Uji";
    }

    private static boolean paid(Map<String, Object> b) {
        return b != null && !str(b.get("bayar")).isEmpty();
    }

    private LocalDate date(Map<String, Object> b) {
        return LocalDate.parse(str(b.get("tanggal")));
    }

    private String name(Object kode) {
        Map<String, Object> l = find(locations, "kode", kode);
        return l == null ? "-" : str(l.get("nama"));
    }

    private Map<String, Object> session(String phone, String message) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, phone);
        return map("error", false, "message", message, "access_token", token, "token_type", "Bearer");
    }

    /** The SMS gateway: the code goes to the log. */
    private String sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** An EMV-style QRIS payload (tag, length, value) with the account number and the amount, CRC16 at the end. */
    private static String qris(String account, String amount) {
        String p = tlv("00", "01") + tlv("01", "12") + tlv("26", tlv("00", "ID.CO.QRIS.WWW") + tlv("01", account)) + tlv("53", "360")
                + tlv("54", amount) + tlv("58", "ID") + tlv("59", "UJI KIR") + tlv("60", "JAKARTA") + "6304";
        int crc = 0xFFFF;
        for (byte c : p.getBytes(UTF_8)) {
            crc ^= (c & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return p + String.format("%04X", crc);
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02d", value.length()) + value;
    }

    // HTTP

    private synchronized void serve(HttpExchange x) throws IOException {
        int code = 200;
        Object out;
        try {
            String path = x.getRequestURI().getPath().substring(1), arg = null;
            Object[] r = routes.get(path);
            if (r == null && path.indexOf('/') > 0) {
                r = routes.get(path.substring(0, path.indexOf('/') + 1));
                arg = path.substring(path.indexOf('/') + 1);
            }
            Map<String, String> form = new HashMap<>();
            String q = x.getRequestURI().getRawQuery();
            for (String kv : ((q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), UTF_8)).split("&"))
                if (kv.indexOf('=') > 0) form.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
            if (r == null || !r[0].equals(x.getRequestMethod())) {
                code = r == null ? 404 : 405;
                out = map("status", code, "message", x.getRequestMethod() + " /" + path + " tidak dilayani");
            } else {
                int auth = (int) r[1];
                String[] h = str(x.getRequestHeaders().getFirst("Authorization")).split(" ", 2);
                String who = auth == NONE || h.length < 2 || !h[0].equals("Bearer") ? null
                        : auth == SESSION ? sessions.get(h[1]) : resets.containsKey(h[1]) ? h[1] : null;
                out = auth != NONE && who == null
                        ? map("valid", false, "error", true, "success", false, "message", "Sesi berakhir, silakan login kembali", "pesan", "Sesi berakhir, silakan login kembali")
                        : ((Handler) r[2]).answer(arg, form, who);
            }
        } catch (RuntimeException e) {
            code = 500;
            out = map("status", 500, "message", String.valueOf(e));
        }
        byte[] body = (out instanceof String ? (String) out : json(out)).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    // JSON and small helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> fail(String pesan) {
        return map("valid", true, "error", true, "pesan", pesan);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) if (m.get(key).equals(value)) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(String text) {
        return (Map<String, Object>) new Json(text == null ? "{}" : text).value();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(str(o));
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map || o instanceof Collection) {
            boolean isMap = o instanceof Map;
            StringJoiner j = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            if (isMap) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
            else for (Object e : (Collection<?>) o) j.add(json(e));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (true) {
                    while (Character.isWhitespace(s.charAt(i))) i++;
                    if (s.charAt(i) == '}' || s.charAt(i) == ']') break;
                    if (c == '{') {
                        String k = (String) value();
                        while (s.charAt(i) != ':') i++;
                        i++;
                        m.put(k, value());
                    } else l.add(value());
                    while (Character.isWhitespace(s.charAt(i))) i++;
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("nrtbf".indexOf(d) >= 0) d = "\n\r\t\b\f".charAt("nrtbf".indexOf(d));
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
            if (w.equals("null")) return null;
            return w.contains(".") || w.contains("e") || w.contains("E") ? (Object) Double.valueOf(w) : Long.valueOf(w);
        }
    }
}
