// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). It plays the
// engine's part: on its first resume it reports that the game started, then makes the engine's
// calls read from the text file named by the system property unity.calls, one call a line
// (see README), on the main thread one after another, printing and recording each answer.
package com.unity3d.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;

import com.ew.unity.android.NativeData;
import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;
import com.ew.unity.android.UnityAgent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnityPlayer extends FrameLayout {

    /** Each call made, as "line -> answer". */
    public final List<String> answers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<String> lines = new ArrayList<>();
    private int next;
    private boolean started;
    /** A call is being played, or waits for its answer. */
    private boolean playing;
    private boolean waiting;

    public UnityPlayer(Context context) {
        super(context);
    }

    public void start() {
        System.out.println("UnityPlayer start");
    }

    public void stop() {
        System.out.println("UnityPlayer stop");
    }

    /**
     * Only prints here; Unity's pause suspends the running engine, and this view runs none.
     */
    public void pause() {
        System.out.println("UnityPlayer pause");
    }

    public void resume() {
        System.out.println("UnityPlayer resume");
        // Only the first resume starts the scripted calls, and later ones just print, where
        // Unity's resume restarts a paused engine each time.
        if (started) return;
        started = true;
        main.post(() -> {
            UnityAgent.getInstance().unityStarted();
            answer("unityStarted", "done");
            String file = System.getProperty("unity.calls");
            if (file == null) return;
            try {
                lines = Files.readAllLines(Paths.get(file));
            } catch (IOException e) {
                answer("read " + file, e.toString());
                return;
            }
            playNext();
        });
    }

    /**
     * Only drops the calls not yet played, while Unity's destroy shuts the engine down.
     */
    public void destroy() {
        System.out.println("UnityPlayer destroy");
        lines = new ArrayList<>();
    }

    private void answer(String line, String answer) {
        answers.add(line + " -> " + answer);
        System.out.println("UnityPlayer " + line + " -> " + answer);
    }

    private void playNext() {
        main.post(() -> {
            while (next < lines.size()) {
                String line = lines.get(next++).trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                playing = true;
                try {
                    play(line);
                } catch (RuntimeException e) {
                    answer(line, e.toString());
                }
                playing = false;
                if (!waiting) playNext();
                return;
            }
        });
    }

    /** The answer a call waited for has come: the next line plays. */
    private void resumePlay() {
        if (!waiting) return;
        waiting = false;
        if (!playing) playNext();
    }

    private void play(String line) {
        String[] tokens = line.split("\\s+");
        String rest = tokens.length > 1 ? line.substring(tokens[0].length()).trim() : null;
        UnityAgent agent = UnityAgent.getInstance();
        switch (tokens[0]) {
            case "unityStarted": agent.unityStarted(); answer(line, "done"); break;
            case "call": answer(line, decode(agent.unityCallReturn(Integer.parseInt(tokens[1]), data(tokens)))); break;
            case "send": agent.unityCall(Integer.parseInt(tokens[1]), data(tokens)); answer(line, "done"); break;
            case "callback": agent.unityCallCallback(Integer.parseInt(tokens[1]), data(tokens), bytes -> answer(line, decode(bytes))); break;
            case "hasBanner": answer(line, String.valueOf(agent.hasBanner())); break;
            case "showBanner": agent.showBanner(rest); answer(line, "done"); break;
            case "hideBanner": agent.hideBanner(rest); answer(line, "done"); break;
            case "getBannerHeight": answer(line, String.valueOf(agent.getBannerHeight(Boolean.parseBoolean(rest)))); break;
            case "hasInterstitial": answer(line, String.valueOf(agent.hasInterstitial())); break;
            case "showInterstitial": agent.showInterstitial(rest); answer(line, "done"); break;
            case "hasIncentiveVideo": answer(line, String.valueOf(agent.hasIncentiveVideo())); break;
            case "showIncentiveVideo":
                waiting = true;
                agent.showIncentiveVideo(rest, bytes -> {
                    answer(line, decode(bytes));
                    resumePlay();
                });
                break;
            case "wait":
                waiting = true;
                main.postDelayed(() -> {
                    answer(line, "done");
                    resumePlay();
                }, Long.parseLong(tokens[1]));
                break;
            case "getOnlineParam": answer(line, agent.getOnlineParam(rest)); break;
            case "onEvent":
                if (tokens.length == 3) {
                    agent.onEvent(Integer.parseInt(tokens[1]), tokens[2]);
                } else {
                    Map<String, String> params = new LinkedHashMap<>();
                    for (String kv : Arrays.copyOfRange(tokens, 3, tokens.length)) {
                        params.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    }
                    agent.onEvent(Integer.parseInt(tokens[1]), tokens[2], params);
                }
                answer(line, "done");
                break;
            case "feedback": agent.feedback(rest); answer(line, "done"); break;
            case "rate": agent.rate(rest); answer(line, "done"); break;
            case "agreement": agent.agreement(Integer.parseInt(tokens[1]), null); answer(line, "done"); break;
            case "getNotchScreenOffset": answer(line, decode(agent.getNotchScreenOffset(0, 0))); break;
            case "returnHome": agent.returnHome(0, 0); answer(line, "done"); break;
            case "tap": answer(line, tap(tokens[1])); break;
            default: answer(line, "unknown call");
        }
    }

    /** The data tokens after the key: an int, a float (with a dot), true/false, else a string; none gives null. */
    private static byte[] data(String[] tokens) {
        if (tokens.length < 3) return null;
        return NativeDataWriter.toBytes(new NativeData() {
            @Override
            public void writer(NativeDataWriter writer) {
                for (String v : Arrays.copyOfRange(tokens, 2, tokens.length)) {
                    if (v.matches("-?\\d+")) writer.write(Integer.parseInt(v));
                    else if (v.matches("-?\\d*\\.\\d+")) writer.write(Float.parseFloat(v));
                    else if (v.equals("true") || v.equals("false")) writer.write(Boolean.parseBoolean(v));
                    else writer.writeString(v);
                }
            }

            @Override
            public void reader(NativeDataReader reader) {
            }
        });
    }

    /** The engine's reading of an answer in the bridge's layout, as [value, ...]; null for none. */
    private static String decode(byte[] bytes) {
        if (bytes == null) return "null";
        ByteBuffer in = ByteBuffer.wrap(bytes);
        List<String> values = new ArrayList<>();
        while (in.hasRemaining()) {
            switch (in.get()) {
                case NativeDataWriter.INT: values.add(String.valueOf(in.getInt())); break;
                case NativeDataWriter.BOOLEAN: values.add(String.valueOf(in.get() != 0)); break;
                case NativeDataWriter.FLOAT: values.add(String.valueOf(in.getFloat())); break;
                case NativeDataWriter.LONG: values.add(String.valueOf(in.getLong())); break;
                case NativeDataWriter.SHORT: values.add(String.valueOf(in.getShort())); break;
                case NativeDataWriter.BYTE: values.add(String.valueOf(in.get())); break;
                case NativeDataWriter.STRING: {
                    byte[] utf8 = new byte[in.getInt()];
                    in.get(utf8);
                    values.add('"' + new String(utf8, StandardCharsets.UTF_8) + '"');
                    break;
                }
                case NativeDataWriter.INT_ARRAY: {
                    int[] array = new int[in.getInt()];
                    for (int i = 0; i < array.length; i++) array[i] = in.getInt();
                    values.add(Arrays.toString(array));
                    break;
                }
                case NativeDataWriter.FLOAT_ARRAY: {
                    float[] array = new float[in.getInt()];
                    for (int i = 0; i < array.length; i++) array[i] = in.getFloat();
                    values.add(Arrays.toString(array));
                    break;
                }
                default: values.add("null");
            }
        }
        return values.toString();
    }

    /** The player's touch: clicks the shown view with that id name in the top-most window that has one. */
    private String tap(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0 && id != 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            if (view != null && view.isShown()) {
                view.performClick();
                return "clicked";
            }
        }
        return "no such view shown";
    }
}
