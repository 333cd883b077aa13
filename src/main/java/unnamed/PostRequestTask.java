/*
 * Runs one POST for a client on the calling thread while item 5 of the response waiter is shown,
 * hiding it afterwards. A request still stored in the client is stopped, and its connection
 * closed, before a new HttpPostTask replaces it.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

final class PostRequestTask implements Runnable {

	private final byte[] body;
	private final String url;
	private final BoltCallbackAdapter client;

	PostRequestTask(BoltCallbackAdapter client, String url, byte[] body) {
		this.client = client;
		this.url = url;
		this.body = body;
	}

	public final void run() {

		try {
			Nemo.responseWaiter.showItem((short) 5);
		} catch (InterruptedException e0) {
		}
		try {
			// Any failure while stopping the earlier request, including one whose connection is
			// not yet open, is printed and does not block the new request.
			if (this.client.pending != null) {
				HttpPostTask previous = this.client.pending;
				try {
					previous.page.stop();
					previous.connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.client.pending = new HttpPostTask(this.client.bolt, this.url, this.body);
			this.client.pending.doWork();
		} catch (Exception e) {
			// Request failures are only printed, so hideItem below still runs.
			e.printStackTrace();
		}
		try {
			Nemo.responseWaiter.hideItem((short) 5);
		} catch (InterruptedException e0) {
		}
	}
}
