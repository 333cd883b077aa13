/*
 * Sends an HTTP HEAD request to the stored URL and logs the response code without reading a body;
 * the true flag asks for timeout exceptions. The connection is closed in finally whether or not
 * the request fails, and IOException propagates out of doWork.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpHeadTask extends SafeTimerTask {

	private String url;

	public HttpHeadTask(String url) {
		this.url = url;
	}

	public void doWork() throws IOException {
		HttpConnection connection = null;
		try {
			Nemo.logger.info("Making request to " + url);
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.HEAD);
			int responseCode = connection.getResponseCode();
			Nemo.logger.info("Server returned: " + responseCode);
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}
}
