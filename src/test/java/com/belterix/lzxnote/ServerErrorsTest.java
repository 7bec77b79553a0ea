/*
 * Checks that error answers from the local server reach a BaseTask's listener as TaskException
 * with the expected message. It covers a login with the wrong password, a refresh of a note id the
 * server lacks, and a notes fetch with a token the server does not know. failure() runs each task
 * through its asynchronous path and idles the main looper until one of the two callbacks has
 * fired.
 */
package com.belterix.lzxnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.login.LoginTask;
import com.belterix.lzxnote.note.task.GetNotesTask;
import com.belterix.lzxnote.note.task.NoteRefreshTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Issue 4: the replacement server's error answers come back as the failures the app handles. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {

    @Test
    public void wrongPasswordMissingNoteAndWrongTokenFail() throws Exception {
        // signIn stores a valid account first, so the two later failures come from the note id and
        // the token, not from a missing login.
        TestSupport.signIn("lisi");
        assertTrue(failure(new LoginTask("lisi", "654321")).getMessage().contains("用户名或密码错误"));
        assertEquals("服务端正忙,请稍后重试", failure(new NoteRefreshTask("9999999", false)).getMessage());

        AppContext.getSharedPreferenceUtils().put("key_token", "no-such-token");
        // The host is cleared right after the token is overwritten, as signIn also does after
        // writing its preferences.
        AppContext.getInstance().setHost(null);
        assertEquals("服务端正忙,请稍后重试", failure(new GetNotesTask(null, null, 1, 20)).getMessage());
    }

    /** Runs the task as the app does and returns the failure its listener gets. */
    private static <T> TaskException failure(BaseTask<Void, T> task) {
        // Holds either the result or the exception, and stays null until a callback fires. If
        // onSuccess were called with a null result, the wait below would not end and would fail
        // after 10 s.
        AtomicReference<Object> outcome = new AtomicReference<>();
        task.setTaskListener(new BaseTask.TaskListener<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.set(result);
            }

            @Override
            public void onFailed(TaskException e) {
                outcome.set(e);
            }
        });
        task.asynExecute();
        // waitUntil idles the main looper on every pass, so callbacks posted there can run. It
        // fails with "timed out" after 10 s.
        TestSupport.waitUntil(() -> outcome.get() != null);
        assertTrue("expected a failure, got " + outcome.get(), outcome.get() instanceof TaskException);
        return (TaskException) outcome.get();
    }
}
