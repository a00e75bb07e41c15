// Stand-in for the app's backend API: users, PINs, packages, profiles, blocks, contacts, discovery, channels and feeds in memory.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** One method per API call: each takes the decrypted request and returns the reply before encryption. */
class ApiBackend {

    /** Package catalogue: id, description, price ("0" = free). */
    private static final String[][] PACKAGES = {{"1", "Free", "0"}, {"2", "Premium, one month", "4.99"}};
    private static final String[] SETTINGS = {"EnableNumber", "ChannelsNotification", "NearbyNotification",
            "ChatNotificatin", "BirthdayNotification", "EnableIdUser", "EnableLocation", "EnableBirthDay"};
    private static final int PAGE = 10;

    static class User {
        String id, msisdn, countryCode, key, pin, xmppPass;
        boolean verified, paid;
        String first = "", last = "", gender = "0", marital = "1", dob = "", image = "0", idPackage = "1", expiry = "";
        double lat, lng;
        int channelRound;
        final Map<String, String> settings = new HashMap<>();
        JsonObject filter = new JsonObject();
        final Map<String, String> contacts = new HashMap<>();
        final Map<String, Boolean> likes = new HashMap<>();
        final Set<String> blocked = new HashSet<>();
    }

    static class ChannelRec {
        String id, name, facebookId, owner, image = "0";
        boolean isPublic;
        long created;
        final Set<String> members = new LinkedHashSet<>();
    }

    private final ApiServer server;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, ChannelRec> channels = new LinkedHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private int nextUser = 1, nextChannel = 1, nextFeed = 1;

    ApiBackend(ApiServer server) {
        this.server = server;
    }

    synchronized JsonObject handle(String method, User me, JsonObject q, String base) {
        switch (method) {
            case "Registration": return registration(q);
            case "verifyPinCode": return verifyPin(me, q);
            case "UpdatePackage": return updatePackage(me, q);
            case "Initialization": return initialization(me, q, base);
            case "setProfile": return setProfile(me, q);
            case "setSettings": return setSettings(me, q);
            case "DeactivateAccount": return deactivate(me);
            case "Search": return search(me, q);
            case "SearchMap": return searchMap(me, q);
            case "BlockUser": return block(me, q);
            case "BLockedUser": return blockedUsers(me);
            case "ReportUser": return report(me, q);
            case "RefreshFavorite": return refreshFavorite(me, q);
            case "DiscoverySetSettings": return discoverySettings(me, q);
            case "SelectChannels": return selectChannels(me, q);
            case "SelectFeeds": return selectFeeds(me, q);
            case "requestChannel": return requestChannel(me, q);
            case "detailedChannel": return detailedChannel(me, q);
            case "joinChannel": return joinChannel(me, q);
            case "deleteChannel": return deleteChannel(me, q);
            default: return status("-1", "Unknown call " + method);
        }
    }

    // ---- registration, packages, start-up ----

    private JsonObject registration(JsonObject q) {
        String msisdn = normalize(str(q, "mobile"), str(q, "countrycode"));
        if (msisdn.length() < 6) return status("-1", "Invalid mobile number");
        User u = null;
        for (User x : users.values()) if (x.msisdn.equals(msisdn)) u = x;
        if (u == null) {
            u = new User();
            u.id = Integer.toString(nextUser++);
            u.msisdn = msisdn;
            u.xmppPass = token(12);
            for (String s : SETTINGS) u.settings.put(s, "1");
            users.put(u.id, u);
        }
        u.countryCode = str(q, "countrycode").replaceAll("[^0-9]", "");
        u.key = token(16);
        u.pin = String.format(Locale.US, "%04d", random.nextInt(10000));
        System.out.println("[api stand-in] SMS to +" + msisdn + ": PIN " + u.pin);
        JsonObject r = status("0", "");
        r.addProperty("idUser", u.id);
        r.addProperty("nextStep", "PIN");
        r.addProperty("KeyEncDec", u.key);
        r.addProperty("PinCodeLength", Integer.toString(u.pin.length()));
        return r;
    }

    private JsonObject verifyPin(User me, JsonObject q) {
        boolean correct = me.pin != null && me.pin.equals(str(q, "pinCode"));
        if (correct) me.verified = true;
        JsonObject r = status("0", correct ? "" : "Invalid PIN");
        r.addProperty("isCorrect", correct ? "1" : "0");
        if (correct) r.add("Packages", packages());
        return r;
    }

    private JsonObject updatePackage(User me, JsonObject q) {
        String[] pkg = null;
        for (String[] p : PACKAGES) if (p[0].equals(str(q, "IdPackage"))) pkg = p;
        if (pkg == null) return status("-2", "Unknown package");
        boolean free = Double.parseDouble(pkg[2]) == 0;
        if (!free && !me.paid) return status("-3", "Payment required for " + pkg[1]);
        me.idPackage = pkg[0];
        if (free) {
            me.expiry = "";
        } else {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 1);
            me.expiry = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
        }
        JsonObject r = status("0", "Package: " + pkg[1]);
        r.addProperty("messageToDisplay", "Package: " + pkg[1]);
        return r;
    }

    private JsonObject initialization(User me, JsonObject q, String base) {
        me.lat = num(str(q, "Latitude"));
        me.lng = num(str(q, "Longitude"));
        if (!str(q, "CountryCode").isEmpty()) me.countryCode = str(q, "CountryCode");
        updateContacts(me, q);
        recordLikes(me, q);
        JsonObject r = status("0", "");
        r.add("Profile", profile(me));
        JsonObject settings = new JsonObject();
        for (String s : SETTINGS) {
            String key = s.equals("NearbyNotification") ? "Nearbynotification" : s.equals("EnableBirthDay") ? "EnableBirthDaye" : s;
            settings.addProperty(key, me.settings.get(s));
        }
        r.add("Settings", settings);
        r.addProperty("UpdateLink", "");
        r.add("Favorite", favorites(me));
        r.add("DiscoveryQueue", "0".equals(str(q, "IsGetUsers")) ? new JsonArray() : discover(me));
        JsonArray matches = new JsonArray();
        for (User u : visible(me))
            if (Boolean.TRUE.equals(me.likes.get(u.id)) && Boolean.TRUE.equals(u.likes.get(me.id))) matches.add(model(me, u));
        r.add("Matches", matches);
        r.add("Packages", packages());
        JsonObject about = new JsonObject();
        about.addProperty("ShareMsg", "Join me on this messenger: " + base);
        about.addProperty("CreateChannelMsg", "Enter the Facebook page that the channel will follow.");
        about.addProperty("Privacy", base + "About/Privacy");
        about.addProperty("Terms", base + "About/Terms");
        about.addProperty("Faq", base + "About/Faq");
        about.addProperty("Rights", "\u00a9 " + Calendar.getInstance().get(Calendar.YEAR));
        about.addProperty("BadWord", base + "About/BadWords");
        r.add("About", about);
        return r;
    }

    private JsonObject profile(User me) {
        JsonObject p = new JsonObject();
        p.addProperty("IdUser", me.id);
        p.addProperty("Image", me.image);
        p.addProperty("FirstName", me.first);
        p.addProperty("LastName", me.last);
        p.addProperty("FullName", fullName(me));
        p.addProperty("Gender", me.gender);
        p.addProperty("IdMartialStatus", me.marital);
        p.addProperty("DateOfBirth", me.dob);
        p.addProperty("XmppPass", me.xmppPass);
        p.addProperty("XmppDomain", server.xmppHost);
        p.addProperty("XmppPort", Integer.toString(server.xmppPort));
        p.addProperty("XmppVoiceDomain", server.signallingHost);
        p.addProperty("XmppVoicePort", Integer.toString(server.signallingPort));
        p.addProperty("TurnServer", server.signallingHost);
        p.addProperty("TurnServerPort", "3478");
        p.addProperty("TurnUser", me.id);
        p.addProperty("TurnPassword", me.xmppPass);
        p.addProperty("EnableVOIP", true);
        p.addProperty("ExpiryDate", me.expiry);
        p.addProperty("IsShowSub", true);
        p.addProperty("IdPackage", me.idPackage);
        p.addProperty("HideDeactivation", false);
        return p;
    }

    // ---- profile, settings, users ----

    private JsonObject setProfile(User me, JsonObject q) {
        String dob = str(q, "DateOfBirth");
        if (!dob.isEmpty() && age(dob) < 0) return status("-1", "Invalid date of birth");
        me.first = str(q, "FirstName");
        me.last = str(q, "LastName");
        me.gender = str(q, "Gender");
        me.marital = str(q, "IdMartialStatus");
        me.dob = dob;
        return status("0", "Profile saved");
    }

    private JsonObject setSettings(User me, JsonObject q) {
        for (String s : SETTINGS) if (q.has(s)) me.settings.put(s, str(q, s));
        return status("0", "Settings saved");
    }

    private JsonObject deactivate(User me) {
        users.remove(me.id);
        for (ChannelRec c : channels.values()) c.members.remove(me.id);
        return status("0", "Account deactivated");
    }

    private JsonObject search(User me, JsonObject q) {
        String option = str(q, "Option").trim();
        String number = normalize(option, me.countryCode);
        JsonArray results = new JsonArray();
        for (User u : users.values()) {
            if (!u.verified || u.blocked.contains(me.id) || (u == me && !u.id.equals(option))) continue;
            boolean byName = option.length() >= 2 && fullName(u).toLowerCase(Locale.US).contains(option.toLowerCase(Locale.US));
            boolean byNumber = number.length() >= 6 && number.equals(u.msisdn) && !"0".equals(u.settings.get("EnableNumber"));
            if (u.id.equals(option) || byName || byNumber) results.add(model(me, u));
        }
        if (results.size() == 0) return status("-4", "No user found");
        JsonObject r = status("0", results.size() + " found");
        r.add("Results", results);
        return r;
    }

    private JsonObject searchMap(User me, JsonObject q) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (String corner : new String[]{"FarLeft", "FarRight", "NearLeft", "NearRight"}) {
            JsonObject c = q.has(corner) && q.get(corner).isJsonObject() ? q.getAsJsonObject(corner) : new JsonObject();
            double lat = num(str(c, "Lat")), lng = num(str(c, "Long"));
            minLat = Math.min(minLat, lat); maxLat = Math.max(maxLat, lat);
            minLng = Math.min(minLng, lng); maxLng = Math.max(maxLng, lng);
        }
        JsonArray results = new JsonArray();
        for (User u : visible(me)) {
            if (!located(u) || "0".equals(u.settings.get("EnableLocation"))) continue;
            if (u.lat >= minLat && u.lat <= maxLat && u.lng >= minLng && u.lng <= maxLng) results.add(model(me, u));
        }
        JsonObject r = status("0", "");
        r.add("Results", results);
        return r;
    }

    private JsonObject block(User me, JsonObject q) {
        User target = users.get(str(q, "Idblockeduser"));
        if (target == null) return status("-4", "User not found");
        boolean block = "1".equals(str(q, "IsBlock"));
        if (block) me.blocked.add(target.id); else me.blocked.remove(target.id);
        JsonObject r = status("0", block ? "User blocked" : "User unblocked");
        JsonArray results = new JsonArray();
        results.add(model(me, target));
        r.add("Results", results);
        return r;
    }

    private JsonObject blockedUsers(User me) {
        JsonArray list = new JsonArray();
        for (String id : me.blocked) if (users.containsKey(id)) list.add(model(me, users.get(id)));
        JsonObject r = status("0", "");
        r.add("BlockeddUser", list);
        return r;
    }

    private JsonObject report(User me, JsonObject q) {
        User target = users.get(str(q, "IdUserReported"));
        if (target == null || target == me) return status("-4", "User not found");
        if (str(q, "ImageReason").isEmpty() && str(q, "NickNameReason").isEmpty() && str(q, "Reason").isEmpty())
            return status("-1", "Choose a reason");
        // The report is only printed to standard output; nothing is stored or acted on.
        System.out.println("[api stand-in] user " + me.id + " reports user " + target.id + ": " + q);
        return status("0", "Report sent");
    }

    private JsonObject refreshFavorite(User me, JsonObject q) {
        if (!str(q, "CountryCode").isEmpty()) me.countryCode = str(q, "CountryCode");
        updateContacts(me, q);
        JsonObject r = status("0", "");
        r.add("Favorite", favorites(me));
        return r;
    }

    private JsonObject discoverySettings(User me, JsonObject q) {
        recordLikes(me, q);
        JsonObject filter = new JsonObject();
        for (String k : new String[]{"FilterAgeFrom", "FilterAgeTo", "FilterDistance", "FilterGender", "FilterLocation"})
            filter.addProperty(k, str(q, k));
        me.filter = filter;
        JsonObject r = status("0", "");
        r.add("Results", discover(me));
        return r;
    }

    /** Users of the saved filter (gender, age range, distance in km from the filter's "lng,lat" or the user's place) not yet liked or passed. */
    private JsonArray discover(User me) {
        JsonObject f = me.filter;
        String gender = str(f, "FilterGender");
        int from = (int) num(str(f, "FilterAgeFrom")), to = (int) num(str(f, "FilterAgeTo"));
        String distance = str(f, "FilterDistance");
        double lat = me.lat, lng = me.lng;
        String[] place = str(f, "FilterLocation").split(",");
        if (place.length == 2) {
            lng = num(place[0]);
            lat = num(place[1]);
        }
        boolean here = lat != 0 || lng != 0;
        JsonArray list = new JsonArray();
        for (User u : visible(me)) {
            if (me.likes.containsKey(u.id)) continue;
            if (!gender.isEmpty() && !gender.equals("0") && !gender.equals(u.gender)) continue;
            int age = u.dob.isEmpty() ? -1 : age(u.dob);
            if ((from > 0 || to > 0) && (age < 0 || (from > 0 && age < from) || (to > 0 && age > to))) continue;
            if (!distance.isEmpty() && here && located(u) && km(lat, lng, u.lat, u.lng) > num(distance)) continue;
            list.add(model(me, u));
        }
        return list;
    }

    private void recordLikes(User me, JsonObject q) {
        for (JsonObject like : objects(q, "DiscoveryQueue"))
            if (users.containsKey(str(like, "IdUser"))) me.likes.put(str(like, "IdUser"), "1".equals(str(like, "IsLiked")));
    }

    private void updateContacts(User me, JsonObject q) {
        for (String group : new String[]{"NewContacts", "UpdatedContacts"})
            for (JsonObject c : objects(q, group)) {
                String n = normalize(str(c, "contactmsisdn"), me.countryCode);
                if (!n.isEmpty()) me.contacts.put(n, str(c, "name"));
            }
        for (JsonObject c : objects(q, "DeletedContacts")) me.contacts.remove(normalize(str(c, "contactmsisdn"), me.countryCode));
    }

    private JsonArray favorites(User me) {
        JsonArray list = new JsonArray();
        for (User u : visible(me)) {
            if (!me.contacts.containsKey(u.msisdn)) continue;
            JsonObject m = model(me, u);
            String name = me.contacts.get(u.msisdn);
            if (!name.isEmpty()) m.addProperty("Name", name);
            list.add(m);
        }
        return list;
    }

    /** Verified users other than me, with no block between us. */
    private List<User> visible(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values())
            if (u != me && u.verified && !u.blocked.contains(me.id) && !me.blocked.contains(u.id)) list.add(u);
        return list;
    }

    /** A user as UserModel JSON, seen by me. */
    private JsonObject model(User me, User u) {
        JsonObject m = new JsonObject();
        m.addProperty("IdUser", Integer.parseInt(u.id));
        m.addProperty("Name", fullName(u));
        m.addProperty("FirstName", u.first);
        m.addProperty("LastName", u.last);
        m.addProperty("FullName", fullName(u));
        m.addProperty("MSISDN", "0".equals(u.settings.get("EnableNumber")) && !me.contacts.containsKey(u.msisdn) ? "" : "+" + u.msisdn);
        m.addProperty("DateOfBirth", "0".equals(u.settings.get("EnableBirthDay")) ? "" : u.dob);
        m.addProperty("IdMaritialStatus", (int) num(u.marital));
        m.addProperty("Gender", u.gender);
        m.addProperty("Image", u.image);
        m.addProperty("CountryCode", u.countryCode);
        m.addProperty("XmppDomain", server.xmppHost);
        m.addProperty("XmppPort", Integer.toString(server.xmppPort));
        m.addProperty("IsLiked", Boolean.TRUE.equals(me.likes.get(u.id)) ? 1 : 0);
        m.addProperty("IsLikeYou", Boolean.TRUE.equals(u.likes.get(me.id)) ? 1 : 0);
        m.addProperty("IsBlocked", me.blocked.contains(u.id) ? 1 : 0);
        m.addProperty("Latitude", u.lat);
        m.addProperty("Longitude", u.lng);
        if (!u.dob.isEmpty()) m.addProperty("Age", age(u.dob));
        return m;
    }

    // ---- channels and feeds ----

    /** One category a call, in the order created (1), joined (2), recommended (3): the channels past the given last ids. */
    /**
     * One category per reply (created, joined, recommended), as MainActivity.saveChannels stores one set of flags a
     * reply. The app always asks with last ids "0": each such call serves the next non-empty category of a round;
     * the first of a round echoes ids "0" (the app then clears its list), SelectedColumn "1" means another follows.
     */
    private JsonObject selectChannels(User me, JsonObject q) {
        String[] idKeys = {"LastCreatedId", "LastJoinedId", "LastRecomendedId"};
        String[] flagKeys = {"IsCreated", "IsJoined", "IsRecommanded"};
        JsonObject ids = new JsonObject();
        boolean fromStart = true;
        for (String k : idKeys) {
            ids.addProperty(k, str(q, k).isEmpty() ? "0" : str(q, k));
            fromStart &= str(ids, k).equals("0");
        }
        int first = fromStart ? me.channelRound : 0;
        JsonArray page = new JsonArray();
        int category = -1;
        boolean more = false;
        for (int i = first; i < 3 && !more; i++) {
            int last = (int) num(str(ids, idKeys[i]));
            JsonArray in = new JsonArray();
            for (ChannelRec c : channels.values()) {
                boolean mine = c.owner.equals(me.id), member = c.members.contains(me.id);
                boolean of = i == 0 ? mine : i == 1 ? member && !mine : c.isPublic && !mine && !member;
                if (of && Integer.parseInt(c.id) > last) in.add(channel(c));
            }
            if (in.size() == 0) continue;
            if (category >= 0) {
                more = true;
            } else {
                category = i;
                page = in;
                if (!fromStart || first > 0) {
                    ids.addProperty(idKeys[i], page.get(page.size() - 1).getAsJsonObject().get("IdChannel").getAsString());
                }
            }
        }
        if (fromStart) me.channelRound = more ? category + 1 : 0;
        JsonObject result = new JsonObject();
        result.add("ChannelDTO", page);
        JsonObject r = feedEnvelope(result, more ? "1" : "0");
        r.add("RecentChannelIds", ids);
        for (int i = 0; i < 3; i++) r.addProperty(flagKeys[i], i == category ? "1" : "0");
        return r;
    }

    /** Posts of the channels I joined, newest first, older than LastFeedNumber ("0": from the newest). */
    private JsonObject selectFeeds(User me, JsonObject q) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : posts) {
            ChannelRec c = channels.get(str(p, "IdChannel"));
            if (c != null && c.members.contains(me.id)) mine.add(p);
        }
        JsonArray page = new JsonArray();
        boolean more = page(mine, (int) num(str(q, "LastFeedNumber")), page);
        JsonObject result = new JsonObject();
        result.add("Feed", page);
        if (str(q, "LastFeedNumber").equals("0")) result.add("FriendsOfFriends", friendsOfFriends(me));
        return feedEnvelope(result, more ? "1" : "0");
    }

    /** Users that my favourites have as favourites: not me, not already my favourites, no block between us. */
    private JsonArray friendsOfFriends(User me) {
        List<User> mine = visible(me);
        Set<User> found = new LinkedHashSet<>();
        for (User friend : mine) {
            if (!me.contacts.containsKey(friend.msisdn)) continue;
            for (User u : visible(friend))
                if (mine.contains(u) && friend.contacts.containsKey(u.msisdn) && !me.contacts.containsKey(u.msisdn)) found.add(u);
        }
        JsonArray list = new JsonArray();
        for (User u : found) list.add(model(me, u));
        return list;
    }

    private JsonObject feedEnvelope(JsonObject result, String selectedColumn) {
        JsonObject r = status("0", "");
        r.addProperty("Result", result.toString());
        r.addProperty("SelectedColumn", selectedColumn);
        r.addProperty("IsForce_update", false);
        r.addProperty("IsOptional_update", false);
        r.addProperty("Url", "");
        r.addProperty("Message", "");
        return r;
    }

    private JsonObject requestChannel(User me, JsonObject q) {
        String page = str(q, "IdFacebook").trim();
        if (page.isEmpty()) return status("-1", "A Facebook page is required");
        for (ChannelRec c : channels.values())
            if (c.facebookId.equalsIgnoreCase(page)) return status("-5", "A channel for this page already exists");
        ChannelRec c = new ChannelRec();
        c.id = Integer.toString(nextChannel++);
        c.name = page;
        c.facebookId = page;
        c.owner = me.id;
        c.isPublic = !"0".equals(str(q, "IsPublic"));
        c.created = System.currentTimeMillis() / 1000;
        channels.put(c.id, c);
        return status("0", "Channel created");
    }

    private JsonObject detailedChannel(User me, JsonObject q) {
        ChannelRec c = channels.get(str(q, "IdChannel"));
        if (c == null) return status("-7", "This channel no longer exists");
        JsonObject details = new JsonObject();
        details.addProperty("Title", c.name);
        details.addProperty("Description", "");
        details.addProperty("Image", c.image);
        details.addProperty("NumberofSubscription", Integer.toString(c.members.size()));
        details.addProperty("ChannelStatus", c.owner.equals(me.id) ? "1" : c.members.contains(me.id) ? "2" : "3");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject p : posts) if (str(p, "IdChannel").equals(c.id)) own.add(p);
        JsonArray page = new JsonArray();
        boolean more = page(own, (int) num(str(q, "LastFeedNumber")), page);
        JsonObject r = status("0", "");
        r.add("ChannelDetails", details);
        r.add("Feeds", page);
        r.addProperty("IsLoadMore", more ? "1" : "0");
        return r;
    }

    private JsonObject joinChannel(User me, JsonObject q) {
        ChannelRec c = channels.get(str(q, "IdChannel"));
        if (c == null) return status("-7", "This channel no longer exists");
        boolean join = "1".equals(str(q, "IsJoin"));
        if (join) c.members.add(me.id); else c.members.remove(me.id);
        return status("0", join ? "Joined " + c.name : "Left " + c.name);
    }

    private JsonObject deleteChannel(User me, JsonObject q) {
        ChannelRec c = channels.get(str(q, "IdChannel"));
        if (c == null) return status("-7", "This channel no longer exists");
        if (!c.owner.equals(me.id)) return status("-1", "Only the owner can delete this channel");
        channels.remove(c.id);
        for (int i = posts.size() - 1; i >= 0; i--) if (str(posts.get(i), "IdChannel").equals(c.id)) posts.remove(i);
        return status("0", "Channel deleted");
    }

    synchronized String addPost(String idChannel, int mediaType, String text, String mediaUrl) {
        ChannelRec c = channels.get(idChannel);
        if (c == null) throw new IllegalArgumentException("no channel " + idChannel);
        JsonObject p = new JsonObject();
        int n = nextFeed++;
        p.addProperty("IdFeed", n);
        p.addProperty("FeedNumber", n);
        p.addProperty("IdFacebookFeed", c.facebookId + "_" + n);
        p.addProperty("IdChannel", Integer.parseInt(c.id));
        p.addProperty("Description", text);
        p.addProperty("FeedImage", mediaUrl == null || mediaUrl.isEmpty() ? "0" : mediaUrl);
        p.addProperty("MediaType", mediaType);
        p.addProperty("URL", mediaUrl == null ? "" : mediaUrl);
        p.addProperty("Created", Long.toString(System.currentTimeMillis() / 1000));
        p.addProperty("IsActive", true);
        p.addProperty("Width", "640");
        p.addProperty("Height", "360");
        posts.add(p);
        return Integer.toString(n);
    }

    /** Fills page with up to PAGE posts numbered below last (all when last is 0), newest first; true if older ones remain. */
    private boolean page(List<JsonObject> list, int last, JsonArray page) {
        int left = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject p = list.get(i);
            if (last > 0 && p.get("FeedNumber").getAsInt() >= last) continue;
            if (page.size() < PAGE) {
                JsonObject out = p.deepCopy();
                ChannelRec c = channels.get(str(p, "IdChannel"));
                out.addProperty("ChannelTitle", c.name);
                out.addProperty("ChannelImage", c.image);
                page.add(out);
            } else {
                left++;
            }
        }
        return left > 0;
    }

    private JsonObject channel(ChannelRec c) {
        JsonObject o = new JsonObject();
        o.addProperty("IdChannel", c.id);
        o.addProperty("IdLanguage", "1");
        o.addProperty("Name", c.name);
        o.addProperty("Description", "");
        o.addProperty("Image", c.image);
        o.addProperty("URL", "");
        o.addProperty("NumberOfSubscription", Integer.toString(c.members.size()));
        o.addProperty("Created", Long.toString(c.created));
        o.addProperty("ChannelState", "0");
        return o;
    }

    // ---- helpers ----

    private JsonArray packages() {
        JsonArray list = new JsonArray();
        for (String[] p : PACKAGES) {
            JsonObject o = new JsonObject();
            o.addProperty("IdPackages", Integer.parseInt(p[0]));
            o.addProperty("Description", p[1]);
            o.addProperty("Price", p[2]);
            list.add(o);
        }
        return list;
    }

    static JsonObject status(String code, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("code", code);
        s.addProperty("messagetodisplay", message);
        JsonObject r = new JsonObject();
        r.add("StatusCode", s);
        return r;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fullName(User u) {
        return (u.first + " " + u.last).trim();
    }

    private static boolean located(User u) {
        return u.lat != 0 || u.lng != 0;
    }

    /** Age in years from "dd/MM/yyyy"; -1 if not such a date. */
    private static int age(String dob) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(format.parse(dob));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** International digits of a number: "+…" and "00…" as they are, else the country code before the national number. */
    static String normalize(String number, String countryCode) {
        String text = number == null ? "" : number.trim();
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || text.startsWith("+")) return digits;
        if (digits.startsWith("00")) return digits.substring(2);
        String cc = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        return cc + digits.replaceFirst("^0+", "");
    }

    private String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }
}
