/*
 * Boots and shuts down the MIDlet, and keeps its shared services in static fields that the other
 * classes read. On the first startApp it builds the logger, the scheduler, a resource store over
 * the bundled "/device.ota", the event dispatcher, the canvas and the response waiter, in that
 * order, because the canvas registers its root with the dispatcher that is already running. It
 * then picks file or record storage, fills that storage from "/layout.ota" when it is empty, and
 * reopens the resource store on it. Later startApp calls only resume, pauseApp stops the
 * dispatcher, and destroyApp saves state and stops the services one by one.
 */
package com.zensavia.nemo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BluetoothServer;
import unnamed.EventDispatcher;
import unnamed.ExitTask;
import unnamed.FileStore;
import unnamed.Logger;
import unnamed.ObjectStore;
import unnamed.PageCanvas;
import unnamed.Preferences;
import unnamed.PropertyMap;
import unnamed.ResourceStorage;
import unnamed.ResponseWaiter;
import unnamed.RmsStorage;
import unnamed.SmsUpdateScheduler;
import unnamed.Statistics;
import unnamed.StorageBackend;

public class Nemo extends MIDlet {

    public static Nemo instance;
    public static Logger logger;
    public static EventDispatcher taskRunner;
    public static PageCanvas pageCanvas;
    public static ObjectStore resources;
    public static ResponseWaiter responseWaiter;
    public static Statistics statistics;
    public static Preferences preferences;
    public static SmsUpdateScheduler smsUpdateScheduler;

    public synchronized void startApp() {
        // instance equals this only after a boot that threw nothing, so a call after pauseApp
        // takes the resume branch.
        if (instance != this) {
            try  {
                // Global references
                instance = this;

                logger = new Logger();
                logger.info("Initialising Nemo");

                smsUpdateScheduler = new SmsUpdateScheduler();

                // Booting
                resources = new ObjectStore(new ResourceStorage("/device.ota"));
                // The device map read from the bundled store gives the canvas its size, rotation
                // flag and key map, and carries the flags tested below.
                PropertyMap device = resources.load(ObjectStore.DEVICE_ID);
                taskRunner = new EventDispatcher();
                taskRunner.start();
                pageCanvas = new PageCanvas(device);
                responseWaiter = new ResponseWaiter(resources.load(ObjectStore.ITEM_MAP_ID));
                responseWaiter.showItem((short) 2);

                Display.getDisplay(instance).setCurrent(pageCanvas);

                if (device.getBoolean((short) 11)) {
                    Display.getDisplay(instance).setCurrent(null);
                } else {
                    String[] connections = PushRegistry.listConnections(true);
                    if (connections != null) {
                        for (int i = 0; i < connections.length; i++) {
                            if (! connections[i].startsWith("autostart://:")) {
                                continue;
                            }

                            Display.getDisplay(instance).setCurrent(null);
                        }
                    }
                }

                // Installing

                StorageBackend storage;

                // Device flag 8 selects file-system storage; otherwise the record store backend is
                // used.
                if (device.getBoolean((short) 8)) {
                    storage = new FileStore(device);
                } else {
                    storage = new RmsStorage(device);
                }

                statistics = new Statistics(storage);
                preferences = new Preferences(storage);

                // Installing runs only when the chosen storage is empty, so later launches reuse
                // what was copied.
                if (storage.isEmpty()) {
                    logger.info("Installing");
                    responseWaiter.showItem((short) 3);

                    float progress = 0;
                    float prevProgress = 0;
                    int i;
                    DataInputStream layout;
                    int count;

                    storage.flushStorage();

                    preferences.clear();
                    statistics.clear();

                    byte[] buffer = new byte[65536];
                    // The layout stream starts with two shorts and a counted list of ints, all
                    // skipped, then an entry count, each entry being an int key, an int byte
                    // length and that many bytes.
                    layout = new DataInputStream(getClass().getResourceAsStream("/layout.ota"));
                    try {
                        layout.readShort();
                        layout.readShort();

                        count = layout.readInt();
                        for (i = 0; i < count; i++)
                            layout.readInt();

                        i = 0;
                        count = layout.readInt();
                        // From here storage is the sub-storage, and the resource store built after
                        // installing opens this sub-storage rather than the outer one.
                        storage = storage.getSubStorage(count);
                        for (i = 0; i < count; i++) {
                            OutputStream out = storage.openOutput(new Integer(layout.readInt()));
                            try {
                                int len = layout.readInt();
                                while (len > 0) {
                                    int num = layout.read(buffer, 0, Math.min(len, buffer.length));
                                    out.write(buffer, 0, num);
                                    len -= num;
                                }
                            } finally {
                                // also on a failure: closing releases the storage's write lock
                                out.close();
                            }
                            progress = (float) (i + 1) / (float) count;
                            // Progress is sent only when it has grown by more than one hundredth
                            // since the last report; with 500 entries each adds 0.002, so the
                            // sixth entry, at 0.012, is the first one reported.
                            if ((progress - prevProgress) > 0.01F) {
                                prevProgress = progress;
                                responseWaiter.sendProgress((short) 3, progress);
                            }
                        }
                    } finally {
                        layout.close();
                    }
                    // An install that throws part way never reaches writeIndex.
                    storage.writeIndex();
                    responseWaiter.hideItem((short) 3);
                }

                responseWaiter.hideItem((short) 2);
                // The boot waiter is cancelled and replaced by one built from the installed
                // store's item map, so its items come from storage instead of the bundled
                // resources.
                responseWaiter.cancel();

                resources = new ObjectStore(storage);
                responseWaiter = new ResponseWaiter(resources.load(ObjectStore.ITEM_MAP_ID));
                responseWaiter.showItem((short) 10);

                PropertyMap settings = resources.load(ObjectStore.SETTINGS_ID);
                smsUpdateScheduler.configure(settings);
                smsUpdateScheduler.scheduleNextUpdate(settings);

            } catch (Exception e) {
                // Clearing instance makes the next startApp run the whole boot again instead of
                // resuming half-built services.
                instance = null;
                e.printStackTrace();
            }

        } else {
            // Resume path: show the canvas again and restart the dispatcher that pauseApp stopped.
            Display.getDisplay(this).setCurrent(pageCanvas);
            taskRunner.start();
        }
    }

    public synchronized void pauseApp() {
        logger.info("pauseApp()");
        try {
            Nemo.taskRunner.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Each shutdown step has its own try block so that a failing step does not skip the saving and
     * closing after it; cond is not read.
     */
    public synchronized void destroyApp(boolean cond) {
        Nemo.logger.info("destroyApp()");

        try {
            smsUpdateScheduler.stop();
        } catch (Exception e) {
        }

        try {
            Nemo.responseWaiter.cancel();
        } catch (Exception e) {
        }

        try {
            // Joining the dispatcher thread means no queued event runs while preferences and
            // statistics are written.
            Nemo.taskRunner.stop();
            Nemo.taskRunner.thread.join();
        } catch (Exception e) {
        }

        try {
            Preferences prefs = Nemo.preferences;
            StorageBackend storage = Nemo.resources.getStorage();
            // Preferences are written only when marked changed, as an entry count followed by UTF
            // key and value pairs; a value that is not a String makes the cast throw and ends the
            // save.
            if (prefs.changed) {
                OutputStream out = storage.openNamedOutput("preferences");
                DataOutputStream data = new DataOutputStream(out);
                try {
                    data.writeInt(prefs.values.size());
                    Enumeration keys = prefs.values.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        String value = (String) prefs.values.get(key);
                        data.writeUTF(key);
                        data.writeUTF(value);
                    }
                } finally {
                    data.close();
                }
            }
        } catch (Exception e) {
        }

        try {
            Nemo.statistics.save(Nemo.resources.getStorage());
        } catch (Exception e) {
        }

        try {
            Nemo.resources.flush();
        } catch (Exception e) {
        }

        try {
            // The Bluetooth log server is stopped by setting its flag, closing its notifier and
            // joining its thread, and only then is its sender shut down and dropped.
            BluetoothServer server = Nemo.logger.btLogger;

            if (server != null) {
                server.stopped = true;

                if (server.notifier != null) {
                    try {
                        server.notifier.close();
                    } catch (IOException e) {
                    }
                }

                try {
                    server.thread.join();
                } catch (InterruptedException e) {
                }

                if (server.sender != null) {
                    server.sender.shutdown();
                }

                server.sender = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * destroyApp joins the dispatcher thread, and a thread that joins itself waits forever, so the
     * work runs on a fresh thread rather than on the caller's.
     */
    public final void exit() {
        Thread thread = new Thread(new ExitTask(this));
        thread.start();
    }

}
