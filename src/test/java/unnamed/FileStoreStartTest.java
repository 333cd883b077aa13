/*
 * Runs Nemo twice in a separate JVM whose home is a fresh temporary folder. The first run installs
 * and leaves a data file of over 10000 bytes; the second only initialises from the same folder.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensavia.nemo.Nemo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

/** Nemo started twice, in a process of its own, on a phone whose store is a FileStore. */
public class FileStoreStartTest {

	/** Starts Nemo with the file store device; returns its output a second after the file exists. */
	static String run(File home, File until) throws Exception {
		// The filestore folder comes first, so its device.ota is found ahead of the main one.
		String classPath = "target/test-classes/filestore" + File.pathSeparator + System.getProperty("java.class.path");
		Process process = new ProcessBuilder("java", "-Duser.home=" + home, "-cp", classPath, "org.microemu.app.Headless",
				"--usesystemclassloader", "--impl", "org.microemu.cldc.file.OverwritingFileSystem", Nemo.class.getName())
				.redirectErrorStream(true).start();
		StringBuffer output = new StringBuffer();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					synchronized (output) {
						output.append(line).append('\n');
					}
				}
			} catch (Exception e) {
			}
		});
		reader.start();
		// Waits up to 20 s for the file, then one second more, whether or not it appeared.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline && !until.exists()) {
			Thread.sleep(50);
		}
		Thread.sleep(1000);
		process.destroy();
		// The output stream ends once the process dies, so the reader finishes.
		reader.join();
		return output.toString();
	}

	@Test
	public void installsIntoTheFileSystemOnceAndReopens() throws Exception {
		File home = Files.createTempDirectory("nemo").toFile();
		File store = new File(home, ".microemulator/filesystem/root1/nemo");
		store.getParentFile().mkdirs();

		String first = run(home, new File(store, "index"));
		assertTrue(first, first.indexOf("Installing") != -1);
		assertTrue(new File(store, "data").length() > 10000);

		String second = run(home, new File(store, "index"));
		assertTrue(second, second.indexOf("Initialising") != -1);
		assertFalse(second, second.indexOf("Installing") != -1);
		assertFalse(second, second.indexOf("Exception") != -1);
	}
}
