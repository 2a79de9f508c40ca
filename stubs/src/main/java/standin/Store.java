package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: what it keeps. The data file gives the accounts and what the watch
 * itself would report (position, battery, weather, nearby Wi-Fi, alarms); what the app sends is
 * kept here beside it, and the pushes wait here until the push client takes them.
 */
public class Store {

    private final JsonObject data;
    private final Map<String, List<JsonObject>> pushes = new HashMap<String, List<JsonObject>>();

    public Store(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * The account of this phone number, or null.
     */
    public synchronized JsonObject account(String phone) {
        for (com.google.gson.JsonElement item : data.getAsJsonArray("accounts")) {
            if (item.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The watch of this number, with what it reports, or null.
     */
    public synchronized JsonObject watch(String phone) {
        JsonObject watches = data.getAsJsonObject("watches");
        return phone == null || !watches.has(phone) ? null : watches.getAsJsonObject(phone);
    }

    /**
     * A list the server keeps for a watch (its guardians, fences, messages …), made when first used.
     */
    public synchronized JsonArray list(JsonObject watch, String name) {
        if (!watch.has(name)) {
            watch.add(name, new JsonArray());
        }
        return watch.getAsJsonArray(name);
    }

    /**
     * The settings the app stored for a watch, made when first used.
     */
    public synchronized JsonObject settings(JsonObject watch) {
        if (!watch.has("settings")) {
            watch.add("settings", new JsonObject());
        }
        return watch.getAsJsonObject("settings");
    }

    /**
     * A part of the data file beside the accounts and watches (the newest app version …), or null.
     */
    public synchronized JsonObject section(String name) {
        return data.has(name) ? data.getAsJsonObject(name) : null;
    }

    /**
     * Queues a push for the account of this phone number.
     */
    public synchronized void push(String account, JsonObject message) {
        List<JsonObject> queue = pushes.get(account);
        if (queue == null) {
            queue = new ArrayList<JsonObject>();
            pushes.put(account, queue);
        }
        queue.add(message);
    }

    /**
     * Takes the pushes queued for an account.
     */
    public synchronized List<JsonObject> takePushes(String account) {
        JsonObject watch = watch(account);
        if (watch != null && watch.has("alarms")) {
            // what the watch reports by itself, once
            for (com.google.gson.JsonElement alarm : watch.remove("alarms").getAsJsonArray()) {
                push(account, alarm.getAsJsonObject());
            }
        }
        List<JsonObject> queue = pushes.remove(account);
        if (queue == null) {
            return new ArrayList<JsonObject>();
        }
        for (JsonObject message : queue) {
            // the watch keeps tracking as it reported, so the config it answers next says the same
            if (watch != null && new JsonPrimitive(CommandType.TRACK_SWITCH.getCode()).equals(message.get("respType"))) {
                settings(watch).add("track", message.get("opStatus"));
            }
        }
        return queue;
    }
}
