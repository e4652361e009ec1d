/*
 * Sends one tracking hit as an HTTP GET and turns the response status into either success or an
 * exception, so callers can tell failed sends apart.
 */
package em.app.http;

import em.app.log.EmLog;
import em.app.tracker.TrackerUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class HttpInterfaceImpl {
    DefaultHttpClient client = new DefaultHttpClient();
    public void sendgetRequest(final String url)throws IOException {
        final HttpGet get = new HttpGet(url);
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, TrackerUtil.getUserAgent(null));
        HttpResponse response = client.execute(get);
        final StatusLine statusLine = response.getStatusLine();
        final int statusCode = statusLine.getStatusCode();
        // Only 204 counts as success; a 200 or any other code falls into the error branch.
        if (statusCode == HttpsURLConnection.HTTP_NO_CONTENT) {
            EmLog.info("Success response");
        } else {
            String msg = "Bad response: " + statusCode;

            // A 404 throws FileNotFoundException, a subclass of IOException, so callers that catch
            // IOException handle both cases.
            if (statusCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                EmLog.error(msg);
                throw new FileNotFoundException(msg);
            }
            throw new IOException(msg);
        }

    }
}
