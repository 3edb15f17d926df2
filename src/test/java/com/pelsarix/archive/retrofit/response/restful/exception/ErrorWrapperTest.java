/*
 * Checks how ErrorWrapper.wrapException sorts throwables into RetrofitException types, and which
 * message each one carries. Gson and org.json parse errors share one type. A ServerException code
 * maps to its own type, some with an app string and some keeping the server's text. Anything
 * unrecognised is an unknown error. The second test shows that an SSL handshake failure counts as
 * an expired certificate only when its cause is a CertificateExpiredException, not because of a
 * word in its message.
 */
package com.pelsarix.archive.retrofit.response.restful.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonSyntaxException;
import com.pelsarix.archive.R;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.security.cert.CertificateExpiredException;

import javax.net.ssl.SSLHandshakeException;

@RunWith(RobolectricTestRunner.class)
public class ErrorWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachKindOfFailureGetsItsTypeAndMessage() {
        RetrofitException gson = ErrorWrapper.wrapException(new JsonSyntaxException("bad"));
        RetrofitException json = ErrorWrapper.wrapException(new JSONException("bad"));
        assertTrue(gson.isParseError() && json.isParseError());
        // Both parse errors share the parse_error string; the Gson one stands for both.
        assertEquals(app.getString(R.string.parse_error), gson.getMessage());

        RetrofitException password = ErrorWrapper.wrapException(new ServerException(10006, "raw"));
        assertTrue(password.isServerPasswordNotMatch());
        // For code 10006 the raw server text is replaced by the app's own string.
        assertEquals(app.getString(R.string.server_password_not_matach_error), password.getMessage());
        RetrofitException expired = ErrorWrapper.wrapException(new ServerException(10020, "Token expired"));
        assertTrue(expired.isServerTokenExpired());
        // For code 10020 the server's message is kept as it came.
        assertEquals("Token expired", expired.getMessage());

        RetrofitException other = ErrorWrapper.wrapException(new IllegalStateException("?"));
        assertTrue(other.isUnknownError());
        assertEquals(app.getString(R.string.unknown_error), other.getMessage());
    }

    @Test
    public void anExpiredCertificateIsToldApartFromOtherSslFailures() {
        SSLHandshakeException handshake = new SSLHandshakeException("certificate expired");
        handshake.initCause(new CertificateExpiredException("NotAfter: 2020"));
        RetrofitException expired = ErrorWrapper.wrapException(handshake);
        assertTrue(expired.isSslCertExpired());
        // The raw message is the cause's text, not the handshake exception's.
        assertEquals("NotAfter: 2020", expired.getRawMessage());

        RetrofitException common = ErrorWrapper.wrapException(new SSLHandshakeException("handshake failed"));
        assertTrue(common.isSslError() && !common.isSslCertExpired());
        assertEquals(app.getString(R.string.ssl_error), common.getMessage());

        SSLHandshakeException noCertificate = new SSLHandshakeException("session expired"); // "expire", no certificate cause
        // An IOException cause keeps this a plain SSL error, although "expired" appears in the
        // message.
        noCertificate.initCause(new IOException("connection reset"));
        RetrofitException notExpired = ErrorWrapper.wrapException(noCertificate);
        assertTrue(notExpired.isSslError() && !notExpired.isSslCertExpired());
        assertEquals(app.getString(R.string.ssl_error), notExpired.getMessage());
    }
}
