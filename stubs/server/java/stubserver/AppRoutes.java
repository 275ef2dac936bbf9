package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Routes of the server stand-in for the app's own server (the request types of app.api.ApiRequestTask),
 * its image host (featureds/, promotionals/, thumbnails/), the episodes' video files and the geo-IP
 * lookup (v1/geo_ip). Every reply is computed from catalog.json and the request; sign-up, lists, seen
 * episodes, ratings and settings sent by POST change the in-memory state for the rest of the run.
 * The subscription request always answers "not subscribed".
 */
final class AppRoutes {
    private static final String[] LISTS = {"favorites", "follows", "watch_afters", "finisheds"};
    private static final String[] LIST_NAMES = {"Favoritos", "Siguiendo", "Ver Luego", "Terminados"};

    private final JSONObject catalog;
    private final Map<Integer, JSONObject> animes = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> episodes = new HashMap<>();
    private final Map<Integer, Integer> animeOfEpisode = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Library> libraries = new HashMap<>();
    private final Map<Integer, Map<String, Integer>> votes = new HashMap<>();
    /** Suggestions and provider reports received, newest last. */
    private final List<JSONObject> inbox = new ArrayList<>();

    /** One user's lists; the key "" holds those sent without a session. */
    private static final class Library {
        final List<Set<Integer>> lists = Arrays.asList(new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashSet<>());
        final LinkedHashSet<Integer> seen = new LinkedHashSet<>();
        final Map<Integer, String> notify = new HashMap<>();
        boolean notifyNew;
    }

    private AppRoutes(JSONObject catalog) throws JSONException {
        this.catalog = catalog;
        JSONArray list = catalog.getJSONArray("animes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject anime = list.getJSONObject(i);
            animes.put(anime.getInt("id"), anime);
            JSONArray eps = anime.getJSONArray("episodes");
            for (int j = 0; j < eps.length(); j++) {
                episodes.put(eps.getJSONObject(j).getInt("id"), eps.getJSONObject(j));
                animeOfEpisode.put(eps.getJSONObject(j).getInt("id"), anime.getInt("id"));
            }
        }
        JSONArray people = catalog.getJSONArray("users");
        for (int i = 0; i < people.length(); i++) {
            users.put(people.getJSONObject(i).getString("email"), people.getJSONObject(i));
        }
    }

    static void register(StubServer server) {
        AppRoutes routes;
        try (InputStream in = AppRoutes.class.getResourceAsStream("/catalog.json")) {
            routes = new AppRoutes(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalog.json", e);
        }
        for (String prefix : new String[]{"/v1/", "/v2/", "/user/", "/avisos/"}) {
            server.route(prefix, routes::api);
        }
        for (String prefix : new String[]{"/featureds/", "/promotionals/", "/thumbnails/"}) {
            server.route(prefix, routes::image);
        }
        server.route("/media/", routes::media);
        server.route("/embed/", routes::embed);
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        Map<String, String> p = StubServer.params(exchange, body);
        String[] path = (exchange.getRequestURI().getPath().substring(1) + "/x/x/x").split("/");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Object reply;
        try {
            reply = answer(path, "POST".equals(exchange.getRequestMethod()), p, sessionOf(exchange), base, exchange);
        } catch (JSONException | RuntimeException e) {
            reply = fail("Solicitud inválida: " + e.getMessage());
        }
        if (reply == null) {
            StubServer.send(exchange, 404, "text/plain", "Not found");
        } else {
            StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        }
    }

    private Object answer(String[] path, boolean post, Map<String, String> p, String user, String base, HttpExchange exchange) throws JSONException {
        Library library = library(user);
        switch (path[0] + "/" + path[1]) {
            case "v1/recents":
                Set<String> only = post ? ids(p.get("anime_ids")) : null;
                return ok(recents(only)).put("f", catalog.getString("f")).put("modules", catalog.getJSONObject("modules"));
            case "v1/directories":
                JSONArray studios = new JSONArray();
                for (String id : names(catalog.getJSONObject("studios"))) {
                    studios.put(catalog.getJSONObject("studios").getString(id) + "--" + id);
                }
                return ok(page(filter(p, animes.values()), p, this::directoryItem)).put("studios", studios);
            case "v1/emissions":
                return ok(emissions(lower(p.get("search"))));
            case "v1/my_anime":
                return setListed(library, parse(p.get("anime_id")), parse(p.get("kind")), "1".equals(p.get("status")));
            case "v1/notifications_device":
                if (!animes.containsKey(parse(p.get("anime_id")))) return fail("No se encontró el anime.");
                library.notify.put(parse(p.get("anime_id")), p.get("notify"));
                return ok("1".equals(p.get("notify")) ? "Recibirás notificaciones de este anime." : "Ya no recibirás notificaciones de este anime.");
            case "v1/episode_links":
            case "v1/episode_links_fast":
                return links(episodes.get(parse(path[2])), base);
            case "v1/episode_links_lang":
                return links(episodeByNumber(parse(path[2]), path[3]), base);
            case "v1/recent_updates":
                return ok(catalog.getInt("update_mode"));
            case "v1/episodes":
                return details(animes.get(parse(path[2])), library, !user.isEmpty());
            case "v1/suggestions":
                if (empty(p.get("comment"))) return fail("Escribe tu sugerencia antes de enviarla.");
                inbox.add(new JSONObject(p));
                return ok("Gracias, tu sugerencia fue enviada.");
            case "v1/login":
            case "v2/login":
            case "v2/sign_up":
                return signIn(path[1], p);
            case "v1/my_episode":
                return setSeen(library, Arrays.asList(parse(p.get("episode_id"))), "1".equals(p.get("status")));
            case "v1/my_full_episode":
                JSONObject anime = animes.get(parse(p.get("anime_id")));
                if (anime == null) return fail("No se encontró el anime.");
                List<Integer> all = new ArrayList<>();
                for (JSONObject ep : list(anime.getJSONArray("episodes"))) all.add(ep.getInt("id"));
                setSeen(library, all, "1".equals(p.get("seen")));
                return ok(new JSONObject().put("msg", all.size() + ("1".equals(p.get("seen")) ? " episodios marcados como vistos." : " episodios marcados como no vistos.")));
            case "v1/my_anime_data":
                return ok(libraryData(library, animes.values()));
            case "v1/search_my_anime_data":
                return ok(libraryData(library, filter(p, animes.values())));
            case "v1/my_episode_data":
                return ok(new JSONObject().put("seens", seens(library, animes.values())));
            case "v1/my_sync":
                return sync(library, p.get("json_sync"), p);
            case "v1/password":
                return password(path[2], p);
            case "v1/d1r3ct0r135":
                // The search suggestions are one comma-separated text of titles, the recommendations
                // "id--name" entries split on ",", the tips "title--body" entries split on ",,".
                Set<String> titles = new LinkedHashSet<>();
                List<JSONObject> best = new ArrayList<>(animes.values());
                for (JSONObject a : best) {
                    titles.addAll(Arrays.asList(a.getString("name"), a.getString("alternative_name"), a.getString("japanese_name")));
                }
                titles.remove("");
                best.sort(Comparator.comparingDouble(this::rating).reversed());
                List<String> recommendations = new ArrayList<>();
                for (JSONObject a : best.subList(0, Math.min(3, best.size()))) recommendations.add(a.getInt("id") + "--" + a.getString("name"));
                List<String> tips = new ArrayList<>();
                for (int i = 0; i < catalog.getJSONArray("tips").length(); i++) tips.add(catalog.getJSONArray("tips").getString(i));
                return ok(String.join(",", titles)).put("recommendations", String.join(",", recommendations)).put("tips", String.join(",,", tips));
            case "v1/rating":
                return rate(user, parse(p.get("anime_id")), parse(p.get("score")));
            case "user/suscription":
                // Nobody is ever subscribed here.
                return new JSONObject().put("status", users.containsKey(p.get("user_email")) ? 1 : 0).put("isPro", false);
            case "v1/reevaluate_provider":
            case "v1/condition_provider":
                if (!episodes.containsKey(parse(p.get("episode_id")))) return fail("No se encontró el episodio.");
                inbox.add(new JSONObject(p).put("report", path[1]));
                return ok("Gracias, revisaremos los proveedores de este episodio.");
            case "avisos/ultimo":
                JSONArray avisos = catalog.getJSONArray("avisos");
                return avisos.length() == 0 ? new JSONObject().put("status", 0)
                        : new JSONObject().put("status", 1).put("aviso", avisos.getJSONObject(avisos.length() - 1));
            case "v1/notif_new_anime":
                library.notifyNew = "1".equals(p.get("notify_all_new_animes"));
                return ok(library.notifyNew ? "Recibirás notificaciones de nuevos animes." : "Ya no recibirás notificaciones de nuevos animes.");
            case "v1/openings":
                JSONObject owner = animes.get(parse(path[2]));
                if (owner == null) return fail("No se encontró el anime.");
                JSONArray songs = new JSONArray();
                int order = 1;
                for (JSONObject song : list(owner.getJSONArray("openings"))) {
                    JSONObject s = new JSONObject(song.toString()).put("order_file", order++).put("read_link", "").put("where_to_buy", "")
                            .put("watch_link_full", base + "media/op" + song.getInt("id") + ".mp4").put("watch_link_tv_size", "")
                            .put("dwn_link_full", base + "media/op" + song.getInt("id") + ".mp4").put("dwn_link_tv_size", "");
                    songs.put(s);
                }
                return ok(songs);
            case "v1/geo_ip":
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                JSONObject geo = new JSONObject().put("ip", ip).put("city", "").put("country", "").put("code", "").put("zone", "");
                for (JSONObject place : list(catalog.getJSONArray("geo"))) {
                    if (ip.startsWith(place.getString("prefix"))) {
                        geo.put("city", place.getString("city")).put("country", place.getString("country")).put("code", place.getString("code")).put("zone", place.getString("zone"));
                    }
                }
                return geo;
            default:
                return null;
        }
    }

    // ---- replies -------------------------------------------------------------------------------

    private JSONArray recents(Set<String> onlyAnimes) throws JSONException {
        List<Integer> ids = new ArrayList<>(episodes.keySet());
        ids.sort(Comparator.comparing((Integer id) -> episodes.get(id).optString("release_date")).thenComparingInt(id -> id).reversed());
        JSONArray out = new JSONArray();
        for (int id : ids) {
            JSONObject anime = animes.get(animeOfEpisode.get(id));
            if (anime.getInt("status") == 3 || (onlyAnimes != null && !onlyAnimes.contains(anime.getString("id"))) || out.length() == 24) {
                continue;
            }
            JSONObject ep = episodes.get(id);
            out.put(new JSONObject().put("id", id).put("anime_id", anime.getInt("id")).put("name", anime.getString("name"))
                    .put("episode", ep.getString("name")).put("date", ep.getString("release_date")).put("img_url", "thumbnails/" + id + ".png")
                    .put("kind_content", anime.getInt("kind_content")).put("seens", ep.getInt("seens")).put("ext", "png").put("extCover", "png"));
        }
        return out;
    }

    private JSONObject directoryItem(JSONObject anime) throws JSONException {
        return new JSONObject().put("id", anime.getInt("id")).put("img_url", "featureds/" + anime.getInt("id") + ".png")
                .put("nombre", anime.getString("name")).put("visitas", anime.getInt("visits")).put("ext", "png")
                .put("tipo", text("types", anime.getInt("type"))).put("kind_content", anime.getInt("kind_content"))
                .put("img_extra", "").put("pos_extra", 0);
    }

    private JSONArray emissions(String search) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject anime : animes.values()) {
            if (anime.getInt("status") == 1 && matches(anime, search)) {
                out.put(directoryItem(anime).put("dayOfWeek", anime.getString("day"))
                        .put("alternativo", anime.getString("alternative_name")).put("japones", anime.getString("japanese_name")));
            }
        }
        return out;
    }

    /** Episodes newest first; the account lists' flags only for a signed-in request. */
    private JSONObject details(JSONObject anime, Library library, boolean signedIn) throws JSONException {
        if (anime == null) {
            return fail("No se encontró el anime.");
        }
        int id = anime.getInt("id");
        List<String> genres = new ArrayList<>();
        for (int g : ints(anime.getJSONArray("genres"))) genres.add(catalog.getJSONObject("genres").getString(String.valueOf(g)));
        List<String> studios = new ArrayList<>();
        for (int s : ints(anime.getJSONArray("studios"))) studios.add(String.valueOf(s));
        JSONObject sequel = animes.get(anime.optInt("sequel_id")), prequel = animes.get(anime.optInt("prequel_id"));
        JSONArray eps = new JSONArray();
        long last = 0;
        List<JSONObject> newestFirst = list(anime.getJSONArray("episodes"));
        Collections.reverse(newestFirst);
        for (JSONObject ep : newestFirst) {
            eps.put(new JSONObject(ep.toString()).put("seen", library.seen.contains(ep.getInt("id"))));
            last = Math.max(last, millis(ep.getString("release_date")));
        }
        long next = 0;
        if (anime.getInt("status") == 1) {
            DayOfWeek day = DayOfWeek.of(anime.getInt("day") == 0 ? 7 : anime.getInt("day"));
            next = millis(LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.next(day)).toString());
        }
        JSONObject out = new JSONObject().put("name", anime.getString("name")).put("type", text("types", anime.getInt("type")))
                .put("alternative_name", anime.getString("alternative_name")).put("japanese_name", anime.getString("japanese_name"))
                .put("synopsis", anime.getString("synopsis")).put("duration", anime.getString("duration"))
                .put("seens", String.valueOf(anime.getInt("visits"))).put("start_date", anime.getString("start_date"))
                .put("end_date", anime.getString("end_date")).put("status", text("statuses", anime.getInt("status")))
                .put("season", text("seasons", anime.getInt("season"))).put("next_episode_date", next / 1000).put("last_episode_date", last / 1000)
                .put("rating", String.format(Locale.US, "%.2f", rating(anime))).put("kind_content", anime.getInt("kind_content"))
                .put("mal_id", anime.getInt("mal_id")).put("has_oped", anime.getJSONArray("openings").length() > 0 ? 1 : 0)
                .put("studios", String.join(",", studios)).put("genres", String.join(",", genres))
                .put("sequel", sequel == null ? "" : sequel.getString("name")).put("sequel_id", sequel == null ? 0 : sequel.getInt("id"))
                .put("sequel_ext_cover", "png").put("prequel", prequel == null ? "" : prequel.getString("name"))
                .put("prequel_id", prequel == null ? 0 : prequel.getInt("id")).put("prequel_ext_cover", "png")
                .put("img_large_url", "promotionals/" + id + ".png").put("ext", "png").put("extCover", "png");
        for (int i = 0; signedIn && i < LISTS.length; i++) {
            out.put(LISTS[i].substring(0, LISTS[i].length() - 1), library.lists.get(i).contains(id));
        }
        return ok(new JSONObject().put("anime", out).put("episodes", eps));
    }

    private JSONObject links(JSONObject episode, String base) throws JSONException {
        if (episode == null) {
            return fail("No fue posible encontrar el episodio.");
        }
        int id = episode.getInt("id");
        JSONObject anime = animes.get(animeOfEpisode.get(id));
        JSONArray eps = anime.getJSONArray("episodes");
        int prev = 0, next = 0;
        for (int i = 0; i < eps.length(); i++) {
            if (eps.getJSONObject(i).getInt("id") == id) {
                prev = i > 0 ? eps.getJSONObject(i - 1).getInt("id") : 0;
                next = i + 1 < eps.length() ? eps.getJSONObject(i + 1).getInt("id") : 0;
            }
        }
        // A request for the links counts as a view.
        episode.put("seens", episode.getInt("seens") + 1);
        anime.put("visits", anime.getInt("visits") + 1).put("viewed_at", System.nanoTime());
        JSONArray players = new JSONArray();
        for (JSONObject player : list(catalog.getJSONArray("players"))) {
            players.put(new JSONObject().put("option", player.getString("option"))
                    .put("name", player.getString("name").replace("{base}", base).replace("{episode}", String.valueOf(id))));
        }
        JSONObject out = new JSONObject(catalog.getJSONObject("player_options").toString()).put("type", 1).put("id", id).put("next", next).put("prev", prev)
                .put("episode", episode.getString("name")).put("anime", anime.getString("name")).put("players", players).put("lang", anime.getString("langs"));
        return ok(out);
    }

    private JSONObject signIn(String action, Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        String password = p.getOrDefault("password", "");
        JSONObject user = users.get(email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Correo no válido.");
        }
        boolean social = action.equals("login") && p.containsKey("full_name");
        if (action.equals("sign_up") || social) {
            // Sign-up, or the sign-in of a social account, which creates the account when it is new.
            if (user != null && !social) return fail("Ese correo ya está registrado.");
            if (social && empty(p.get("token"))) return fail("No fue posible validar la cuenta.");
            if (!social && password.length() < 6) return fail("La contraseña debe tener al menos 6 caracteres.");
            if (user == null) {
                user = new JSONObject().put("email", email).put("password", password)
                        .put("name", p.getOrDefault("name", email.substring(0, email.indexOf('@')))).put("full_name", p.getOrDefault("full_name", ""));
                users.put(email, user);
            }
        } else if (user == null || !user.getString("password").equals(password)) {
            return fail("Correo o contraseña incorrectos.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, email);
        int kind = parse(p.get("provider_id")) > 0 ? parse(p.get("provider_id")) : 1;
        return ok(new JSONObject().put("token", token).put("email", email).put("kind", kind)
                .put("name", user.getString("name")).put("full_name", user.getString("full_name")));
    }

    private JSONObject password(String action, Map<String, String> p) throws JSONException {
        JSONObject user = users.get(p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT));
        if (user == null) {
            return fail("No hay una cuenta con ese correo.");
        }
        if (action.equals("recovery")) {
            // There is no mail service here: the code goes to the server's console.
            String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000));
            user.put("code", code);
            System.out.println("[server] recovery code for " + user.getString("email") + ": " + code);
            return ok("Te enviamos un código de recuperación a " + user.getString("email") + ".");
        }
        if (!action.equals("change")) {
            return null;
        }
        if (empty(p.get("token")) || !p.get("token").equals(user.optString("code"))) {
            return fail("El código de recuperación no es válido.");
        }
        if (p.getOrDefault("password", "").length() < 6) {
            return fail("La contraseña debe tener al menos 6 caracteres.");
        }
        user.put("password", p.get("password")).remove("code");
        return ok("Tu contraseña fue actualizada.");
    }

    private JSONObject setListed(Library library, int animeId, int kind, boolean add) throws JSONException {
        if (!animes.containsKey(animeId)) return fail("No se encontró el anime.");
        if (kind < 1 || kind > 4) return fail("Lista no válida.");
        if (add) library.lists.get(kind - 1).add(animeId);
        else library.lists.get(kind - 1).remove(animeId);
        return ok((add ? "Agregado a " : "Removido de ") + LIST_NAMES[kind - 1] + ".");
    }

    private JSONObject setSeen(Library library, List<Integer> ids, boolean seen) throws JSONException {
        for (int id : ids) {
            if (!episodes.containsKey(id)) return fail("No se encontró el episodio.");
        }
        for (int id : ids) {
            library.seen.remove(id);
            if (seen) library.seen.add(id);
        }
        return ok(seen ? "Episodio marcado como visto." : "Episodio marcado como no visto.");
    }

    private JSONObject sync(Library library, String json, Map<String, String> p) throws JSONException {
        JSONArray actions = new JSONObject(json == null ? "{}" : json).optJSONArray("response");
        int applied = 0;
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            int id = action.getInt("id");
            if (action.getInt("kind") == 1 && animes.containsKey(id)) {
                String[] flags = {"favorite", "follow", "watch_after", "finished"};
                for (int f = 0; f < flags.length; f++) {
                    if (action.optBoolean(flags[f])) library.lists.get(f).add(id);
                }
                applied++;
            } else if (action.getInt("kind") == 2 && episodes.containsKey(id) && action.optBoolean("seen")) {
                library.seen.add(id);
                applied++;
            }
        }
        library.notifyNew = library.notifyNew || "1".equals(p.get("notify_all_new_animes"));
        return ok(applied + " elementos sincronizados.");
    }

    private JSONObject rate(String user, int animeId, int score) throws JSONException {
        JSONObject anime = animes.get(animeId);
        if (anime == null) return fail("No se encontró el anime.");
        if (score < 1 || score > 5) return fail("Elige una calificación de 1 a 5 estrellas.");
        votes.computeIfAbsent(animeId, k -> new HashMap<>()).put(user, score);
        return ok(new JSONObject().put("msg", "Gracias por calificar.").put("rating_avg", String.format(Locale.US, "%.2f", rating(anime))));
    }

    private JSONObject libraryData(Library library, Collection<JSONObject> within) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < LISTS.length; i++) {
            JSONArray items = new JSONArray();
            for (int id : library.lists.get(i)) {
                if (within.contains(animes.get(id))) {
                    items.put(new JSONObject().put("id", id).put("name", animes.get(id).getString("name")).put("extCover", "png").put("img_extra", "").put("pos_extra", 0));
                }
            }
            out.put(LISTS[i], items);
        }
        int minutes = 0;
        for (int id : library.seen) {
            minutes += parse(animes.get(animeOfEpisode.get(id)).getString("duration").replaceAll("\\D", ""));
        }
        return out.put("seens", seens(library, within)).put("time", (minutes / 60) + " h " + (minutes % 60) + " min");
    }

    private JSONArray seens(Library library, Collection<JSONObject> within) throws JSONException {
        List<Integer> ids = new ArrayList<>(library.seen);
        JSONArray out = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject anime = animes.get(animeOfEpisode.get(ids.get(i)));
            if (!within.contains(anime)) continue;
            out.put(new JSONObject().put("episode_id", ids.get(i)).put("anime_id", anime.getInt("id")).put("anime_name", anime.getString("name"))
                    .put("episode_name", episodes.get(ids.get(i)).getString("name")).put("extCover", "png"));
        }
        return out;
    }

    // ---- the directory filters ---------------------------------------------------------------

    /** The twelve directory parameters: genre, not_genre, year, type, status and season take comma lists. */
    private List<JSONObject> filter(Map<String, String> p, Collection<JSONObject> from) throws JSONException {
        Set<String> genres = ids(p.get("genre")), notGenres = ids(p.get("not_genre")), years = ids(p.get("year")),
                types = ids(p.get("type")), statuses = ids(p.get("status")), seasons = ids(p.get("season"));
        String studio = p.getOrDefault("studio", "");
        int letter = parse(p.get("letter"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject anime : from) {
            Set<String> has = new LinkedHashSet<>();
            for (int g : ints(anime.getJSONArray("genres"))) has.add(String.valueOf(g));
            Set<String> studios = new LinkedHashSet<>();
            for (int s : ints(anime.getJSONArray("studios"))) studios.add(String.valueOf(s));
            if (has.containsAll(genres) && notGenres.stream().noneMatch(has::contains)
                    && (years.isEmpty() || years.contains(anime.getString("year")))
                    && (types.isEmpty() || types.contains(anime.getString("type")))
                    && (statuses.isEmpty() || statuses.contains(anime.getString("status")))
                    && (seasons.isEmpty() || seasons.contains(anime.getString("season")))
                    && (empty(studio) || studio.equals("0") || studios.contains(studio))
                    && (letter <= 0 || startsWith(anime.getString("name"), letter))
                    && matches(anime, lower(p.get("search")))) {
                out.add(anime);
            }
        }
        out.sort(order(parse(p.get("orderBy"))));
        return out;
    }

    /** orderBy is the position in the app's order list, from "Fecha (Menor a Mayor)" to "Primeros Agregados en app". */
    private Comparator<JSONObject> order(int orderBy) {
        Comparator<JSONObject> date = Comparator.comparing(a -> a.optString("start_date"));
        Comparator<JSONObject> name = Comparator.comparing(a -> a.optString("name").toLowerCase(Locale.ROOT));
        Comparator<JSONObject> id = Comparator.comparingInt(a -> a.optInt("id"));
        switch (orderBy) {
            case 1: return Comparator.comparingLong((JSONObject a) -> a.optLong("viewed_at")).thenComparingInt(a -> a.optInt("visits")).reversed();
            case 2: return date.reversed();
            case 3: return name;
            case 4: return Comparator.comparingInt((JSONObject a) -> a.optInt("visits")).reversed();
            case 5: return name.reversed();
            case 6: return Comparator.comparingDouble(this::rating).reversed();
            case 7: return Comparator.comparingDouble(this::rating);
            case 8: return id.reversed();
            case 9: return id;
            default: return date;
        }
    }

    /** The letter filter is the position in "Todas", A-Z, 0-9, "." (anything else). */
    private static boolean startsWith(String name, int letter) {
        char first = Character.toUpperCase(name.isEmpty() ? ' ' : name.charAt(0));
        if (letter <= 26) return first == 'A' + letter - 1;
        if (letter <= 36) return first == '0' + letter - 27;
        return !Character.isLetterOrDigit(first);
    }

    private interface Item {
        JSONObject of(JSONObject anime) throws JSONException;
    }

    /** page is the offset of the first item and limit the page size. */
    private static JSONArray page(List<JSONObject> all, Map<String, String> p, Item item) throws JSONException {
        int offset = Math.max(0, parse(p.get("page")));
        int limit = parse(p.get("limit")) > 0 ? parse(p.get("limit")) : 24;
        JSONArray out = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            out.put(item.of(all.get(i)));
        }
        return out;
    }

    // ---- images and video ----------------------------------------------------------------------

    /** featureds/ANIME.png (cover), promotionals/ANIME.png (banner), thumbnails/EPISODE.png, in the anime's colour. */
    private synchronized void image(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        int id = parse(path[path.length - 1].replaceAll("\\..*", ""));
        boolean episode = path[0].equals("thumbnails");
        JSONObject anime = animes.get(episode ? animeOfEpisode.getOrDefault(id, 0) : id);
        if (anime == null) {
            StubServer.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        int rgb = Integer.parseInt(anime.optString("color", "#808080").substring(1), 16);
        int[] size = path[0].equals("featureds") ? new int[]{24, 34} : episode ? new int[]{32, 18} : new int[]{48, 27};
        StubServer.send(exchange, 200, "image/png", png(size[0], size[1], rgb));
    }

    /** media/EPISODE.mp4 and media/opSONG.mp4: a tiny MP4 (a file-type box and an empty media box). */
    private synchronized void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        boolean known = name.startsWith("op") ? openingExists(parse(name.substring(2).replace(".mp4", ""))) : episodes.containsKey(parse(name.replace(".mp4", "")));
        if (!known || !name.endsWith(".mp4")) {
            StubServer.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        ByteBuffer mp4 = ByteBuffer.allocate(32).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII)).putInt(8).put("mdat".getBytes(StandardCharsets.US_ASCII));
        StubServer.send(exchange, 200, "video/mp4", mp4.array());
    }

    /** embed/EPISODE: a page that plays the episode's video file. */
    private synchronized void embed(HttpExchange exchange) throws IOException {
        int id = parse(exchange.getRequestURI().getPath().replaceAll(".*/", ""));
        if (!episodes.containsKey(id)) {
            StubServer.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body style=\"margin:0;background:#000\"><video src=\"/media/" + id
                + ".mp4\" controls autoplay style=\"width:100%\"></video></body></html>");
    }

    private boolean openingExists(int id) {
        for (JSONObject anime : animes.values()) {
            for (JSONObject song : list(anime.optJSONArray("openings"))) {
                if (song.optInt("id") == id) return true;
            }
        }
        return false;
    }

    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            deflater.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The user of the request's session (the "json" header's token_session), or "" without one. */
    private String sessionOf(HttpExchange exchange) {
        try {
            String json = exchange.getRequestHeaders().getFirst("json");
            return json == null ? "" : sessions.getOrDefault(new JSONObject(json).optString("token_session"), "");
        } catch (JSONException e) {
            return "";
        }
    }

    private Library library(String user) {
        return libraries.computeIfAbsent(user, k -> new Library());
    }

    private double rating(JSONObject anime) {
        Map<String, Integer> cast = votes.getOrDefault(anime.optInt("id"), new HashMap<>());
        double sum = anime.optDouble("rating") * anime.optInt("votes");
        for (int score : cast.values()) sum += score;
        int count = anime.optInt("votes") + cast.size();
        return count == 0 ? 0 : sum / count;
    }

    private JSONObject episodeByNumber(int animeId, String number) throws JSONException {
        JSONObject anime = animes.get(animeId);
        for (JSONObject ep : anime == null ? new ArrayList<JSONObject>() : list(anime.getJSONArray("episodes"))) {
            if (ep.getString("name").equals(number)) return ep;
        }
        return null;
    }

    private boolean matches(JSONObject anime, String search) {
        return empty(search) || (anime.optString("name") + "\n" + anime.optString("alternative_name") + "\n" + anime.optString("japanese_name"))
                .toLowerCase(Locale.ROOT).contains(search);
    }

    private String text(String table, int position) throws JSONException {
        return catalog.getJSONArray(table).getString(position - 1);
    }

    private static JSONObject ok(Object response) throws JSONException {
        return new JSONObject().put("success", 1).put("response", response);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", 0).put("response", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static List<Integer> ints(JSONArray array) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optInt(i));
        }
        return out;
    }

    private static List<String> names(JSONObject object) {
        List<String> out = new ArrayList<>();
        object.keys().forEachRemaining(out::add);
        return out;
    }

    private static Set<String> ids(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String part : list == null ? new String[0] : list.split(",")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number == null ? "" : number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long millis(String date) {
        return empty(date) ? 0 : LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
