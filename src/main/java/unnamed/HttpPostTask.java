/*
 * Sends a byte array as the body of an HTTP POST and passes the response stream to the page's
 * loadPage, which reads it before the stream and connection are closed. The connection is kept in
 * a field that other classes in the package can reach, so another thread can close it to cut the
 * request short.
 */
package unnamed;

import com.bitstream.bolt.BOLT;
import com.zensavia.nemo.Nemo;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpPostTask extends SafeTimerTask {

	BOLT page;
	private String url;
	private byte[] requestBody;
	HttpConnection connection;

	public HttpPostTask(BOLT page, String url, byte[] requestBody) {
		this.page = page;
		this.url = url;
		this.requestBody = requestBody;
	}

	public final void doWork() {
		InputStream responseStream = null;
		OutputStream out = null;
		try {
			Nemo.logger.debug("Start Request");
			// The final true asks Connector for timeout exceptions instead of an endless block.
			this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);

			this.connection.setRequestMethod(HttpConnection.POST);
			out = this.connection.openOutputStream();
			out.write(this.requestBody);
			// The whole body is written and its stream closed before the input stream opens, so
			// the request is complete before the response is read.
			out.close();

			responseStream = connection.openInputStream();
			page.loadPage(responseStream);
			responseStream.close();
			this.connection.close();
			Nemo.logger.debug("End Request");
		} catch (Exception e) {
			// a failed request closes what it opened before the failure goes on
			try {
				if (out != null) out.close();
				if (responseStream != null) responseStream.close();
				if (this.connection != null) this.connection.close();
			} catch (Exception closing) {
			}
			// The original exception, checked or not, reaches the caller unchanged.
			throw rethrow(e);
		}
	}

	// Passes checked exceptions on to the caller without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
