/*
 * Base for the Robolectric tests: start brings MainActivity through create, start and resume and
 * drains the main looper, and engine calls are read back from the CLIENT_LOG file, one call per
 * line. Each test first records the file's length, so engineCalls and awaitEngine see only the
 * lines appended during that test.
 */
package com.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts MainActivity as Robolectric launches it and reads what the engine stand-in (libClient)
 * received, from the file it appends each call to (CLIENT_LOG, set by the build).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private static final String ENGINE_LOG = System.getenv("CLIENT_LOG");
    private long mark;

    @Before
    public void markEngineLog() throws IOException {
        // Mode "rw" creates the file when absent, so the first test marks 0; an unset CLIENT_LOG
        // fails here.
        try (RandomAccessFile log = new RandomAccessFile(ENGINE_LOG, "rw")) {
            mark = log.length();
        }
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls the engine received since the test began. */
    List<String> engineCalls() throws IOException {
        try (RandomAccessFile log = new RandomAccessFile(ENGINE_LOG, "r")) {
            // The int cast limits one test's new output to 2 GiB; reading nothing splits into a
            // single empty string.
            byte[] bytes = new byte[(int) (log.length() - mark)];
            log.seek(mark);
            log.readFully(bytes);
            return new ArrayList<>(Arrays.asList(new String(bytes, StandardCharsets.UTF_8).split("\n")));
        }
    }

    /**
     * Runs the main looper until the engine has received a call starting with each given one, in
     * order, or fails.
     */
    List<String> awaitEngine(String... calls) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            List<String> received = engineCalls();
            int next = 0;
            for (String call : received) {
                // Expected prefixes match as a subsequence: calls in between are skipped and each
                // line advances at most one step. For expected A, B the lines A, X, B pass, while
                // B, A keep waiting.
                if (next < calls.length && call.startsWith(calls[next])) {
                    next++;
                }
            }
            if (next == calls.length) {
                return received;
            }
            // Gives up after ten seconds; each pass idles the looper and then sleeps 10 ms so work
            // on other threads can append.
            if (System.currentTimeMillis() > end) {
                fail("engine did not receive " + Arrays.toString(calls) + " in order; it received " + received);
            }
            Thread.sleep(10);
        }
    }
}
