/*
 * Stand-in for the hosts other than the API: the maintenance notice (data/maintenance.json), the
 * "navi" article feed newsJson.php (data/articles.json), the receipt-image S3 bucket (multipart
 * POST uploads, kept in memory and served back under /s3/KEY) and the local-search API
 * /search/local/V1/localSearch (data/places.json).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

final class OtherHosts {
    static void register() {
        StubServer.open("GET", "/maintenance/index\\.json", c -> State.data("maintenance.json"));
        StubServer.open("GET", "/navi/wp-content/themes/newsJson\\.php", OtherHosts::articles);
        StubServer.open("GET", "/search/local/V1/localSearch", OtherHosts::localSearch);
        StubServer.open("GET", "/s3/(.+)", c -> {
            byte[] file = State.uploads.get(c.m.group(1));
            if (file == null) throw new StubServer.Fail(404, "NoSuchKey");
            return file;
        });
    }

    private static Object articles(StubServer.Call c) {
        int perPage = c.q("posts_per_page") == null ? 10 : Integer.parseInt(c.q("posts_per_page"));
        // WordPress-style page number: 0 and 1 both mean the first page.
        int page = c.q("recent") == null ? 0 : Math.max(0, Integer.parseInt(c.q("recent")) - 1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : State.data("articles.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (c.q("subcat") != null && !c.q("subcat").equals(str(a, "subcat"))) continue;
            if (StubServer.bool(a, "android_guide") && !"1".equals(c.q("androidGuide"))) continue;
            found.add(a);
        }
        found.sort(Comparator.comparing((JsonObject a) -> str(a, "date")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject a : found.subList(Math.min(found.size(), page * perPage), Math.min(found.size(), (page + 1) * perPage))) {
            JsonObject item = obj("title", a.get("title"), "link", a.get("link"));
            if ("1".equals(c.q("imgxml"))) item.add("img", obj("@attributes", obj("src", a.get("img"))));
            items.add(item);
        }
        return obj("channel", obj("item", items));
    }

    private static Object localSearch(StubServer.Call c) {
        if (c.q("appid") == null || c.q("appid").isEmpty()) throw new StubServer.Fail(403, "appid missing");
        if (c.q("lat") == null || c.q("lon") == null) throw new StubServer.Fail(400, "lat and lon are required");
        double lat = Double.parseDouble(c.q("lat")), lon = Double.parseDouble(c.q("lon"));
        double dist = c.q("dist") == null ? 20 : Double.parseDouble(c.q("dist"));
        int results = Math.min(100, c.q("results") == null ? 10 : Integer.parseInt(c.q("results")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : State.data("places.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            double km = km(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (km > dist || (c.q("gc") != null && !str(p, "genre_code").startsWith(c.q("gc")))) continue;
            p.addProperty("km", km);
            found.add(p);
        }
        // Yahoo's local search also sorts by other values, such as score or kana. Here any sort
        // value other than dist leaves the places in the order of places.json.
        if ("dist".equals(c.q("sort"))) found.sort(Comparator.comparingDouble(p -> p.get("km").getAsDouble()));
        JsonArray features = new JsonArray();
        for (JsonObject p : found.subList(0, Math.min(results, found.size()))) {
            JsonObject genre = obj("Code", p.get("genre_code"), "Name", p.get("genre"));
            JsonObject property = obj("Uid", p.get("uid"), "CassetteId", "0", "Yomi", p.get("yomi"),
                    "Country", obj("Code", "JP", "Name", "日本"), "Address", p.get("address"), "GovernmentCode", p.get("government_code"),
                    "AddressMatchingLevel", "6", "Tel1", p.get("tel"), "Genre", new JsonArray(), "Station", new JsonArray(),
                    "SmartPhoneCouponFlag", "false", "KeepCount", "0");
            property.getAsJsonArray("Genre").add(genre);
            features.add(obj("Id", p.get("uid"), "Gid", p.get("gid"), "Name", p.get("name"), "Description", "",
                    "Category", new JsonArray(), "Style", new JsonArray(), "Property", property,
                    "Geometry", obj("Type", "point", "Coordinates", p.get("lon").getAsString() + "," + p.get("lat").getAsString())));
        }
        // Start is always 1 because this stub never reads the start parameter that the Yahoo API
        // uses for paging, so only the first results can be returned.
        return obj("ResultInfo", obj("Count", features.size(), "Total", found.size(), "Start", 1, "Latency", 0.0,
                "Status", 200, "Description", "", "Copyright", ""), "Feature", features);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A browser-style S3 POST: form fields (key, ...) and one file part, stored under key. */
    static Object upload(StubServer.Call c, String contentType) {
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        String key = null;
        byte[] file = null;
        int pos = indexOf(c.raw, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(c.raw, boundary, start);
            if (next < 0) break;
            int headerEnd = indexOf(c.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(c.raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(c.raw, headerEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            // Amazon S3 ignores any form field that comes after the file part, which must be the
            // last field. This stub reads every part in any order, and a later file part replaces
            // an earlier one.
            if (headers.contains("filename=")) {
                file = value;
            } else if (name.equals("key")) {
                key = new String(value, StandardCharsets.UTF_8);
            }
            pos = next;
        }
        if (key == null || !key.startsWith("receipts/")) throw new StubServer.Fail(403, "AccessDenied");
        if (file == null) throw new StubServer.Fail(400, "no file part");
        State.uploads.put(key, file);
        // For success_action_status 201, Amazon S3 answers with an XML document naming the
        // location, bucket, key and ETag. This stub answers with JSON that holds the key alone.
        c.status = 201;
        return obj("key", key);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
