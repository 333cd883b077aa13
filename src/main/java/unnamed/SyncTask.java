/*
 * A timer task that decides from the network location whether to update, then synchronises with a
 * server. The location is checked against allow and deny lists in the settings record and, failing
 * both, the user may be asked. The sync posts record ids, statistics and preferences, reads back a
 * list of dependencies and a stream of records into a new sub-storage, and then swaps the
 * application's object store and restarts its task runner. Connection and stream are fields so the
 * catch block can close them, show item 7 and ask the scheduler to retry.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SyncTask extends SafeTimerTask {
	private SmsUpdateScheduler callback;
	private Integer branchId;
	
	HttpConnection connection;
	DataInputStream inputStream;
	
	Date timestamp;
	
	public SyncTask(SmsUpdateScheduler callback, Date timestamp, int branch) {
		this.callback = callback;
		this.timestamp = timestamp;
		
		branchId = new Integer(branch);
	}
	
	public final void doWork() throws InterruptedException {
		try {
			callback.beginUpdate();
			
			// Stays true when the settings record is missing, so the update then goes ahead.
			boolean proceed = true;
			
			
			// With the Nokia property found, mnc stays empty and the location is that value alone;
			// otherwise the Sony Ericsson country and network codes are joined.
			String mcc = System.getProperty("com.nokia.mid.networkID");
			String mnc = "";
			
			if (mcc == null) {
				mcc = System.getProperty("com.sonyericsson.net.cmcc");
				mnc = System.getProperty("com.sonyericsson.net.cmnc");
			}
			
			// The labelled block lets each list check leave as soon as it has decided.
			checkLocation:
			if (mcc != null && mnc != null) {
				String location = mcc + mnc;
				Nemo.logger.info("Location: "+location);
				
				PropertyMap config = Nemo.resources.load(ObjectStore.SETTINGS_ID);
				if (config != null) {
					// The allow list is checked first, so a location on both lists is allowed.
					String[] whitelist = (String[])config.getValue((short)8);
					if (whitelist == null) whitelist = new String[0];
					for (int i = 0; i < whitelist.length; i++) {
						if (location.equals(whitelist[i])) {
							Nemo.logger.info("Found location in white list");
							proceed = true;
							break checkLocation;
						}
					}
					
					String[] blacklist = (String[])config.getValue((short)9);
					if (blacklist == null) blacklist = new String[0];
					for (int i = 0; i < blacklist.length; i++) {
						if (location.equals(blacklist[i])) {
							Nemo.logger.info("Found location in black list");
							// A denied location shows item 13 and skips the update.
							Nemo.responseWaiter.showItem((short)13);
							proceed = false;
							break checkLocation;
						}
					}
					
					// For a location on neither list, if item 12 can be shown the task waits up to
					// 30 seconds for an answer, and only "true" in any letter case proceeds.
					if (Nemo.responseWaiter.showItem((short)12)) {
						Nemo.logger.info("Location in grey list, waiting for user response...");
						String value = Nemo.responseWaiter.waitForString((short)12, 30000);
						Nemo.responseWaiter.hideItem((short)12);
						Nemo.logger.info("User response was \""+value+"\"");
						proceed = "true".equalsIgnoreCase(value);
					}
					else {
						Nemo.logger.info("No user confirmation, defaulting to allow for grey list item");
						proceed = true;
					}
				}
			}
			else {
				Nemo.logger.info("Couldn't determine location so defaulting to allow roaming");
				proceed = true;
			}
			
			if (proceed) {
				Nemo.logger.info("Commencing update...");
				Nemo.responseWaiter.showItem((short)6);
				synchronise();
			}
			
			// Also reached after a refusal or a cancelled sync, since both return normally.
			callback.finishUpdate();
		}
		catch (Exception ex) {
			Nemo.logger.log("Update Failed! Due to: "+ex, 40000);
			try {
				if (inputStream != null) inputStream.close();
				if (connection != null) connection.close();
			} catch (IOException e) {
			}
			Nemo.responseWaiter.hideItem((short)6);
			Nemo.responseWaiter.showItem((short)7);
			callback.retryUpdate();
		}
	}

	private void synchronise() throws Exception {
		StorageBackend storage = Nemo.resources.getStorage();
		// Flushed before the record ids are listed for the request.
		storage.flushStorage();
		
		PropertyMap config = Nemo.resources.load(ObjectStore.SETTINGS_ID);
		
		PropertyMap statsCopy = null;
		{
			Statistics statistics = Nemo.statistics;
			// Flattens the table into parallel arrays; one enumeration fills both, so keys[i]
			// matches values[i].
			String[] keys = new String[statistics.counts.size()];
			Integer[] values = new Integer[statistics.counts.size()];
				
			int index = 0;
			Enumeration enumeration = statistics.counts.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String)enumeration.nextElement();
				Integer value = (Integer)statistics.counts.get(key);
				
				keys[index] = key;
				values[index] = value;
				index++;
			}
			
			statsCopy = new PropertyMap();
			statsCopy.setValue((short)1, keys);
			statsCopy.setValue((short)2, values);
		}
		
		PropertyMap prefsCopy = null;
		{
			Preferences prefs = Nemo.preferences;
			String[] keys = new String[prefs.values.size()];
			String[] values = new String[prefs.values.size()];
				
			int index = 0;
			Enumeration enumeration = prefs.values.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String)enumeration.nextElement();
				String value = (String)prefs.values.get(key);
				
				keys[index] = key;
				values[index] = value;
				index++;
			}
			
			prefsCopy = new PropertyMap();
			prefsCopy.setValue((short)1, keys);
			prefsCopy.setValue((short)2, values);
		}
		
		Object csn = config.getValue((short)5);
		
		// The request map: fields 1 to 10 carry settings values, record ids, CSN, branch, the
		// statistics arrays and the preferences arrays.
		PropertyMap site = new PropertyMap();
		site.setValue((short)1, config.getValue((short)6));
		site.setValue((short)2, storage.listRecordIds());
		site.setValue((short)3, csn);
		site.setValue((short)4, branchId);
		
		site.setValue((short)5, statsCopy.getValue((short)1));
		site.setValue((short)6, statsCopy.getValue((short)2));
		site.setValue((short)7, prefsCopy.getValue((short)1));
		site.setValue((short)8, prefsCopy.getValue((short)2));
		site.setValue((short)9, config.getValue((short)13));
		site.setValue((short)10, config.getValue((short)15));
		
		String url = config.getString((short)7)+"/synchronise.do";
		
		Nemo.logger.info("Making request to: "+url);
		
		connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
		connection.setRequestMethod(HttpConnection.POST);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setRequestProperty("X-Zensavia-CSN", csn + " ( Acme ; Orion ; Java )");
		connection.setRequestProperty("X-Zensavia-CCID", config.getValue((short)6)+"");
		
		OutputStream out = connection.openOutputStream();
		Nemo.resources.writeStream(out, site);
		out.close();
		
		int respCode = connection.getResponseCode();
		String respDesc = connection.getResponseMessage();
		
		Nemo.logger.info("Server returned status code: "+respCode+" "+respDesc);
		
		// Any status other than 200 throws, which lands in the catch block and schedules a retry.
		switch (respCode) {
		case HttpConnection.HTTP_OK:
			break;
		default:
			throw new IOException("Invalid response code");
		}
		
		inputStream = connection.openDataInputStream();
		
		// Response layout: branch and version as shorts, a table count and that many dependency
		// ids, then a model count and, for each model, an id, a byte length and the data.
		short branch = inputStream.readShort();
		short version = inputStream.readShort();
		Nemo.logger.info("Branch is "+branch+" Version is "+version);
		
		int tableCount = inputStream.readInt();
		if (tableCount < 0) {
			throw new IOException("Invalid table count");
		}
		// Starts with at most 256 slots and doubles as needed, so a huge claimed count is not
		// allocated up front: 600 grows 256, 512, 600.
		int[] dependencies = new int[Math.min(tableCount, 256)];
		for (int i = 0; i < tableCount; i++) {
			if (i == dependencies.length) {
				// Multiplying as a long keeps doubling from overflowing before it is capped at
				// tableCount.
				int[] grown = new int[(int)Math.min(tableCount, dependencies.length * 2L)];
				System.arraycopy(dependencies, 0, grown, 0, dependencies.length);
				dependencies = grown;
			}
			dependencies[i] = inputStream.readInt();
		}
		
		int modelCount = inputStream.readInt();
		if (modelCount < 0) {
			throw new IOException("Invalid model count");
		}
		StorageBackend resultStorage = storage.getSubStorage(dependencies.length + modelCount);
		
		// Local preferences and statistics survive only if the server keeps their records
		boolean savedPrefs = false;
		boolean savedStats = false;
		for (int i = 0; i < dependencies.length; i++) {
			if (dependencies[i] == -6) {
				savedPrefs = true;
			}
			if (dependencies[i] == -5) {
				savedStats = true;
			}
			resultStorage.select(dependencies[i]);
		}
		
		ObjectStore resultResources = new ObjectStore(resultStorage);

		byte[] tempBuffer = new byte[1024];
		int current = 0;
		float progress = 0F;
		while (current < modelCount) {
			Integer recordId = new Integer(inputStream.readInt());
			int bytesLength = inputStream.readInt();
			if (bytesLength < 0) {
				throw new IOException("Invalid record length");
			}
			
			// A record not yet in the new storage is copied as raw bytes; one that exists has the
			// streamed fields merged in, with incoming values replacing those under the same key.
			PropertyMap model = resultResources.load(recordId);
			if (model == null) {
				OutputStream recordOut = null;
				
				try {
					recordOut = resultStorage.openOutput(recordId);
					
					int read = 0;
					while (bytesLength > 0) {
						read = inputStream.read(tempBuffer, 0, Math.min(bytesLength, tempBuffer.length));
						// A negative read means the stream ended before the announced length.
						if (read < 0) {
							throw new EOFException();
						}
						recordOut.write(tempBuffer, 0, read);
						bytesLength -= read;
					}
				}
				finally {
					if (recordOut != null) recordOut.close();
				}
			}
			else {
				Hashtable extra = resultResources.readRecord(inputStream, recordId);
				
				Enumeration enumeration = extra.keys();
				while (enumeration.hasMoreElements()) {
					Object key = enumeration.nextElement();
					model.put(key, extra.get(key));
				}
				
				resultResources.save(recordId, model);
			}
			
			current++;
			
			// Progress is sent only when it has grown by more than 1%; with 50 models each step is
			// 0.02 and is reported.
			float newProgress = (float)current / (float)modelCount;
			if (newProgress - progress > 0.01F) {
				progress = newProgress;
				Nemo.responseWaiter.sendProgress((short)6, progress);
			}
			
			// A zero-timeout poll; any non-null value cancels, leaving the preferences, statistics
			// and current store untouched.
			Object requestStatus = Nemo.responseWaiter.waitForString((short)6, 0);
			
			if (requestStatus != null) {
				inputStream.close();
				connection.close();
				
				Nemo.logger.info("Cancelled Update");
				Nemo.responseWaiter.hideItem((short)6);
				return;
			}
		}
		
		inputStream.close();
		connection.close();
		
		resultStorage.flushStorage();
		
		// cleared only now that the new store stands: a failed or cancelled update keeps them
		if (!savedPrefs) {
			Nemo.preferences.clear();
		}
			
		if (!savedStats) {
			Nemo.statistics.clear();
		}
		
		// Waits until the task runner has handled the signal, so actions already queued finish
		// before the store is swapped.
		CompletionSignal completionSignal = new CompletionSignal();
		
		Nemo.taskRunner.postAction(completionSignal);
		completionSignal.awaitFinished();
		
		Nemo.responseWaiter.cancel();
		// The runner is stopped and its thread joined before the canvas is reset, so no action
		// runs against half-swapped state; a new waiter is then built from the new store's item
		// map.
		Nemo.resources = resultResources;
		Nemo.taskRunner.stop();
		Nemo.taskRunner.thread.join();
		Nemo.pageCanvas.reset();
		Nemo.taskRunner.start();
		Nemo.responseWaiter = new ResponseWaiter(resultResources.load(ObjectStore.ITEM_MAP_ID));
		Nemo.responseWaiter.showItem((short)10);
		Nemo.responseWaiter.showItem((short)8);
		
		Nemo.logger.info("Finished Update Successfully");
	}
}
