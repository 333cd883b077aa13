package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator without a window, in this JVM (each test class has its own). */
public final class Emulator {

	/** A MIDlet that does nothing, for tests of the storage alone. */
	public static final class Idle extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** The folder that stands for the home folder, where the file system's roots lie. */
	static File home;

	/**
	 * Synchronized, and guarded by home, so the emulator starts only once per JVM however many
	 * test classes call it.
	 */
	static synchronized void start(String midlet) throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("nemo").toFile();
			new File(home, ".microemulator/filesystem/root1").mkdirs();
			// user.home is set before Headless.main so the emulator's file system lies in the
			// temporary folder, with root1 already made.
			System.setProperty("user.home", home.getPath());
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"--impl", "org.microemu.cldc.file.OverwritingFileSystem", midlet });
		}
	}
}
