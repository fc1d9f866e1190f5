/*
 * Test helper: opens a form of the test world through the platform's stand-in launcher, fires one
 * event and gives back what the platform would show, as JSON.
 */
package kd.sihc.soess;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import launcher.Launcher;

public final class Platform {

    private Platform() {
    }

    /** A fresh copy of src/test/resources/world.json, for a test to change. */
    public static JSONObject world() {
        try (InputStream in = Platform.class.getResourceAsStream("/world.json");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return JSON.parseObject(scanner.useDelimiter("\\A").next(), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject run(String formId, String event, String arg) {
        return run(world(), formId, event, arg);
    }

    /** The argument may quote with ' for readability; it is sent with ". */
    public static JSONObject run(JSONObject world, String formId, String event, String arg) {
        try {
            Object shown = Launcher.run(world, formId, event, arg == null ? null : arg.replace('\'', '"'));
            return JSON.parseObject(JSON.toJSONString(shown), Feature.OrderedField);
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Runs with the system property soess.clientstype set (null: unset), then clears it. */
    public static JSONObject runAsClient(String clientsType, String formId, String event, String arg) {
        if (clientsType != null) {
            System.setProperty("soess.clientstype", clientsType);
        }
        try {
            return run(formId, event, arg);
        } finally {
            System.clearProperty("soess.clientstype");
        }
    }

    /** The value of one key in each object of a list. */
    public static List<Object> values(JSONArray items, String key) {
        List<Object> values = new ArrayList<>();
        for (Object item : items) {
            values.add(((JSONObject) item).get(key));
        }
        return values;
    }
}
