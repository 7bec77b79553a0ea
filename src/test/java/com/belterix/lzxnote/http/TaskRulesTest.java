/*
 * Unit tests of the networking rules used at startup and login. These cover how
 * HttpUtils.formatUrl builds query strings, how BaseTask reports exactly one outcome to its
 * TaskListener, how TaskManager.cancelAll treats registered and unregistered tasks, how AppStart
 * sets BASE_URL, LOGIN_URL and the school address from saved preferences, and which TaskException
 * LoginApi throws. Probe is a BaseTask that can wait on a latch, publish one progress value and
 * record each listener callback as a string. finish waits until every probe is FINISHED and then
 * idles, so the listener callbacks have run before the asserts read events. The tests that change
 * Constants call TestSupport.server() again in finally.
 */
package com.belterix.lzxnote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.AppStart;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.login.LoginApi;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import schoolserver.SchoolServer;

/** Issue 3: the rules under start and login — formatUrl, BaseTask, TaskManager, AppStart's BASE_URL, login errors. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /** Waits for an optional gate, publishes an optional progress value, returns its result. */
    static class Probe extends BaseTask<Void, String> {
        /**
         * The list is synchronized because the listener fills it while the test thread reads it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final Object publish;
        final String result;
        /**
         * When gate is null the task does not wait.
         */
        final CountDownLatch gate;

        Probe(Object publish, String result, CountDownLatch gate) {
            this.publish = publish;
            this.result = result;
            this.gate = gate;
            // Records each outcome as "ok:" plus the result or "failed:" plus the exception
            // message, so an outcome reported twice would show up as two entries.
            setTaskListener(new TaskListener<String>() {
                public void onSuccess(String r) {
                    events.add("ok:" + r);
                }

                public void onFailed(TaskException e) {
                    events.add("failed:" + e.getMessage());
                }
            });
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (gate != null) {
                    // An interrupt is swallowed, and the task goes on to publish and return as
                    // usual.
                    gate.await();
                }
            } catch (InterruptedException ignored) {
            }
            if (publish != null) {
                publishProgress(publish);
            }
            return result;
        }

        Probe run() {
            // Starts the task on its background executor and returns the probe, so a probe can be
            // created and started in one expression.
            asynExecute();
            return this;
        }
    }

    private static void finish(Probe... probes) {
        // Polls until every probe reports FINISHED; idle then runs the main-thread work that
        // delivers the callbacks.
        TestSupport.waitUntil(() -> {
            for (Probe p : probes) {
                if (p.getStatus() != android.os.AsyncTask.Status.FINISHED) {
                    return false;
                }
            }
            return true;
        });
        TestSupport.idle();
    }

    @Test
    public void formatUrlAppendsParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x");
        // LinkedHashMap keeps insertion order, so the query comes out as a=1&b=x.
        assertEquals("http://h/p.do?a=1&b=x", HttpUtils.formatUrl("http://h/p.do", params));
        // When the URL already has a query, the new parameters follow an & instead of a ?.
        assertEquals("http://h/p.do?c=2&a=1&b=x", HttpUtils.formatUrl("http://h/p.do?c=2", params));
        assertEquals("http://h/p.do?c=2", HttpUtils.formatUrl("http://h/p.do?c=2", null));
        assertEquals("http://h/p.do", HttpUtils.formatUrl("http://h/p.do", null));
        // A null or empty map leaves the URL unchanged, with no trailing ?.
        assertEquals("http://h/p.do", HttpUtils.formatUrl("http://h/p.do", new LinkedHashMap<>()));
    }

    @Test
    public void baseTaskReportsSuccessOrFailureOnce() {
        Probe ok = new Probe(null, "r", null).run();
        // A null result counts as a failure with the busy-server message.
        Probe empty = new Probe(null, null, null).run();
        // Publishing a TaskException turns the task into a failure, even though it returns a
        // non-null result.
        Probe published = new Probe(new TaskException("坏了"), "ignored", null).run();
        TaskException timeout = new TaskException("t", new SocketTimeoutException());
        // A SocketTimeoutException cause replaces the exception's own message "t" with the timeout
        // message.
        Probe withCause = new Probe(timeout, null, null).run();
        finish(ok, empty, published, withCause);
        assertEquals(List.of("ok:r"), ok.events);
        assertEquals(List.of("failed:服务端正忙,请稍后重试"), empty.events);
        // Exactly one event: the returned "ignored" result did not also produce a success.
        assertEquals(1, published.events.size());
        assertTrue(published.events.get(0), published.events.get(0).startsWith("failed:") && published.events.get(0).contains("坏了"));
        assertEquals(List.of("failed:连接服务器超时！"), withCause.events);
    }

    @Test
    public void cancelAllStopsOnlyRegisteredTasksSilently() {
        TaskManager manager = TaskManager.getInstance();
        CountDownLatch gate = new CountDownLatch(1);
        Probe registered = new Probe(null, "a", gate);
        Probe free = new Probe(null, "b", gate);
        // Only registered becomes an observer of the manager; free is never registered.
        manager.addObserver(registered);
        registered.run();
        free.run();
        // cancelAll runs while both tasks are still blocked on the gate, before countDown releases
        // them.
        manager.cancelAll();
        gate.countDown();
        finish(registered, free);
        assertTrue(registered.isCancelled());
        // The cancelled task records no events at all, neither success nor failure.
        assertEquals(List.of(), registered.events);
        assertEquals(List.of("ok:b"), free.events);
        // cancelAll also removes every observer it cancelled.
        assertEquals(0, manager.countObservers());
    }

    @Test
    public void appStartBaseUrlCloudOrNot() throws Exception {
        TestSupport.signIn("zhangsan");
        SchoolServer server = TestSupport.server();
        SharedPreferenceUtils prefs = AppContext.getSharedPreferenceUtils();
        prefs.put("key_server_ip", "http://127.0.0.1");
        prefs.put("key_server_port", String.valueOf(server.getPort()));
        // Each case holds the saved login URL, then the expected LOGIN_URL, BASE_URL and saved
        // school address. A cloudlexueserver path gives the test server's base URL and an address
        // with no scheme, while any other path gives the saved IP with a trailing slash.
        String[][] cases = {
                {"http://x/cloudlexueserver", "/cloudlexueserver", server.getBaseUrl(), "127.0.0.1:" + server.getPort()},
                {"http://x/lexueserver", "/lexueserver", "http://127.0.0.1/", "http://127.0.0.1"}};
        try {
            for (String[] c : cases) {
                prefs.put("key_login_url", c[0]);
                // The "unset" sentinel lets the wait below detect when AppStart has written its
                // value.
                Constants.BASE_URL = "unset";
                Robolectric.buildActivity(AppStart.class).setup();
                TestSupport.waitUntil(() -> !"unset".equals(Constants.BASE_URL));
                assertEquals(c[1], Constants.LOGIN_URL);
                assertEquals(c[2], Constants.BASE_URL);
                assertEquals(c[3], prefs.getString("key_school_lexueurl"));
            }
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void loginApiFailsOnWrongPasswordOrNoServer() throws Exception {
        TestSupport.server();
        try {
            // A wrong password must throw; reaching fail means no error came back.
            new LoginApi().login("lisi", "bad");
            fail();
        } catch (TaskException e) {
            assertEquals("用户名或密码错误", e.getMessage());
        }
        // Pointing the login base at a closed port makes the second login throw as well; only the
        // exception type is checked, not its message.
        Constants.BASE_LOGIN_URL = TestSupport.closedPort();
        try {
            new LoginApi().login("lisi", "123456");
            fail();
        } catch (TaskException expected) {
        } finally {
            TestSupport.server();
        }
    }
}
