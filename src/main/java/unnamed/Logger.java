package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Logger provides leveled logging to the console and to a Form.
 * <p>
 * The Form keeps at most 20 log entries.
 *
 */
public final class Logger {
    
    /** The minimum log level for logs to the console and Form */
    private int level = Integer.MIN_VALUE;
    
    boolean bluetoothEnabled = false;

    /** The form holding the most recent log messages */
    Form logForm = new Form("Log");
    
    public BluetoothServer btLogger;

    /**
     * Construct a new Logger object.
     */
    public Logger() {
        // bluetoothEnabled is still false here, so construction never creates a Bluetooth server.
        setBluetoothLogging(bluetoothEnabled);
    }

    /**
     * Log a message at trace level.
     */
    public final void trace(final Object o) {
        log(o, 5000);
    }

    /**
     * Log a message at debug level.
     */
    public final void debug(final Object o) {
        log(o, 10000);
    }

    /**
     * Log a message at info level.
     */
    public final void info(final Object o) {
        log(o, 20000);
    }

    /**
     * Log a message at warning level.
     */
    public final void warn(final Object o) {
        log(o, 30000);
    }
    
    /**
     * Levels run from 5000 trace to 50000 fatal; messages below the configured level skip the
     * console and the form.
     */
    public final synchronized void log(final Object o, final int level) {
        if (level >= this.level) {
            String text = null;
            // Levels outside the known set print with the UNKNOWN prefix.
            String levelStr = "UNKNOWN: ";
            switch(level) {
                case Integer.MIN_VALUE: levelStr = "ALL: ";
                    break;
                case 5000:  levelStr = "TRACE: ";
                    break;
                case 10000: levelStr = "DEBUG: ";
                    break;
                case 20000: levelStr = "INFO: ";
                    break;
                case 30000: levelStr = "WARN: ";
                    break;
                case 40000: levelStr = "ERROR: ";
                    break;
                case 50000: levelStr = "FATAL: ";
                    break;
            }

            text = levelStr + o;
            System.out.println(text);

            // keep at most 20 entries in the form
            if (logForm.size() == 20) {
                // When the form holds 20 entries, the oldest at index 0 is deleted before the new
                // one is added.
                logForm.delete(0);
            }

            logForm.append(text);
        }
        
        // Bluetooth queueing sits outside the level check, so every message is sent regardless of
        // level.
        if (bluetoothEnabled && btLogger.sender != null) {
            // queue the entry for the Bluetooth sender and wake it up
            final LogSender sender = btLogger.sender;
            final long now = System.currentTimeMillis();

            // notify requires holding the sender's monitor, and holding it also keeps the queue
            // add and wake-up together.
            synchronized (sender) {
                sender.queue.addElement(new TimedMessage(now, level, o));
                sender.notify();
            }
        }
    }
    
    /**
     * Enable or disable Bluetooth logging (if Bluetooth is available)
     */
    public final void setBluetoothLogging(final boolean btEnabled) {
        // The server is created only once; disabling keeps the existing instance for later reuse.
        if (btEnabled && btLogger == null) {
            try {
                btLogger = new BluetoothServer(this);
            } catch (final NoClassDefFoundError error) {
                warn("Bluetooth Logging can not be enabled as the Bluetooth-API (JSR-82) is not available on this device");
                return;
            }
        }
        
        bluetoothEnabled = btEnabled;
    }
}
