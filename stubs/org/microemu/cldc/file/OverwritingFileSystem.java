/*
 * Stand-in for one call of MicroEmulator's file connections. JSR-75 says that
 * FileConnection.openOutputStream(byteOffset) writes over the file from that
 * offset on and appends past its end; MicroEmulator 2.0.4 truncates the file
 * at the offset first, which cuts away the records that a FileStore's flush
 * is about to copy down. This is the --impl class in its place: it registers
 * MicroEmulator's file system, then opens each file connection through it and
 * answers that one call itself, with a stream over the file positioned at the
 * offset. Every other call goes to MicroEmulator's connection.
 */
package org.microemu.cldc.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class OverwritingFileSystem extends FileSystem {

    public void registerImplementation(Map parameters) {
        super.registerImplementation(parameters);
        final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                final FileConnection connection = (FileConnection) files.open(name, mode, timeouts);
                return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                        new Class[] { FileConnection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("openOutputStream") && args != null) {
                            return OverwritingFileSystem.openOutputStream(connection, ((Long) args[0]).longValue());
                        }
                        try {
                            return method.invoke(connection, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
            }
        });
    }

    static OutputStream openOutputStream(FileConnection connection, long offset) throws IOException {
        File path = new File(FileSystemFileConnection.getRoot(null), connection.getPath() + connection.getName());
        final RandomAccessFile file = new RandomAccessFile(path, "rw");
        file.seek(Math.min(offset, file.length()));
        return new OutputStream() {
            public void write(int b) throws IOException {
                file.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                file.write(b, off, len);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }
}
