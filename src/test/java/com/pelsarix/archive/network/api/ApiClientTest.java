/*
 * Checks what BaseCallback hands onFailure when a call made through ApiClient's service fails. The
 * first test enqueues real calls against a local ArchiveServer built from StubBackend.DATA,
 * starting logged out. It covers an unknown section, a call without login, a token the server
 * rejects and a stopped server. The second test calls onResponse directly with an OK response
 * whose body lacks data or is null, and shows that neither reaches onSuccess. fail() waits until
 * the callback has stored its exception.
 */
package com.pelsarix.archive.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelsarix.archive.R;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.fragment.SearchFragmentTest;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.retrofit.response.restful.DummyResponse;
import com.pelsarix.archive.retrofit.response.restful.SectionListResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.base.BaseModel;
import com.pelsarix.archive.retrofit.response.restful.bean.TncConfirmBean;
import com.pelsarix.archive.retrofit.response.restful.exception.RetrofitException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import server.ArchiveServer;

/** What a failed REST call hands its callback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveServer server;

    @Before
    public void setUp() {
        server = StubBackend.start(StubBackend.DATA);
        // Logging out first makes the confirmTnc call fail as unauthorised, whatever session an
        // earlier test saved.
        UserServiceManager.getInstance().logout(app);
    }

    @After
    public void tearDown() {
        StubBackend.stop(server);
    }

    @Test
    public void failuresReachTheCallbackWithTheirMappedMessage() throws Exception {
        Map<String, String> march = new HashMap<>();
        march.put("search_month", "202403");
        // Section 999 is not in the data, so the server's not-found message comes through
        // unchanged as the exception's message.
        RetrofitException unknown = fail(ApiClient.getService().getSectionList(999, march));
        assertTrue(unknown.isServerDataNotFound());
        assertEquals("No such programme", unknown.getMessage());

        RetrofitException noLogin = fail(ApiClient.getService().confirmTnc(new TncConfirmBean(7)));
        assertTrue(noLogin.isHttpUnAuthorized());
        // Unlike the not-found case, an HTTP 401 carries the app's http_error string, not any
        // server text.
        assertEquals(app.getString(R.string.http_error), noLogin.getMessage());

        // A stored token that the server does not accept gives a token error, which is distinct
        // from the 401 seen without login.
        UserServiceManager.getInstance().saveUserService("expired-token", "Member", 3, app);
        RetrofitException badToken = fail(ApiClient.getService().confirmTnc(new TncConfirmBean(7)));
        assertTrue(badToken.isServerTokenUnauthorized());

        // With the server stopped, the next call fails at the connection and is mapped to
        // network_error.
        server.stop();
        RetrofitException offline = fail(ApiClient.getService().getSectionList(101, march));
        assertTrue(offline.isNetworkError());
        assertEquals(app.getString(R.string.network_error), offline.getMessage());
    }

    @Test
    public void anOkAnswerWithoutDataOrBodyStillEndsInOnFailure() {
        BaseModel<DummyResponse> noData = new BaseModel<>();
        noData.code = 200;
        noData.message = "OK";
        // One slot per case, filled by the callback; n keeps a final copy of i for the anonymous
        // class to capture.
        RetrofitException[] failure = new RetrofitException[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            new BaseCallback<DummyResponse>() {
                @Override
                protected void onSuccess(DummyResponse data) {
                    throw new AssertionError("succeeded: " + data);
                }

                @Override
                protected void onFailure(RetrofitException exception) {
                    failure[n] = exception;
                }
            }.onResponse(ApiClient.getService().logout("t"), Response.success(i == 0 ? noData : null));
        }
        assertTrue(failure[0] != null && failure[0].isUnknownError());
        assertTrue(failure[1] != null && failure[1].isUnknownError());
    }

    private static <T> RetrofitException fail(Call<com.pelsarix.archive.retrofit.response.restful.base.BaseModel<T>> call)
            throws InterruptedException {
        // A one-element array lets the anonymous callback write its result back to this method.
        RetrofitException[] failure = new RetrofitException[1];
        call.enqueue(new BaseCallback<T>() {
            @Override
            protected void onSuccess(T data) {
                // Any success fails the test, so this helper only ever returns an exception.
                throw new AssertionError("succeeded: " + data);
            }

            @Override
            protected void onFailure(RetrofitException exception) {
                failure[0] = exception;
            }
        });
        // Waits until onFailure has stored the exception; how long it waits is decided by waitFor.
        SearchFragmentTest.waitFor(() -> failure[0] != null);
        return failure[0];
    }
}
