/*
 * Stand-in for Zensavia's content server, which can't be had. It answers
 * Nemo's update request, POST /synchronise.do, from the next version of the
 * content kept in update.ota: the table keeps the records that the phone
 * holds and the update still has (and -6, -5, so preferences and statistics
 * stay), records the phone lacks are sent whole, and records both hold are
 * sent to merge (without their data, which the phone keeps). HEAD answers
 * 200 for any path; GET and POST serve the files of the pages folder, and a
 * POST's text is shown under the page.
 *
 * Start: java -cp target/classes contentserver.ContentServer [port [folder]]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import unnamed.ObjectStore;
import unnamed.PropertyMap;
import unnamed.StreamSource;

public final class ContentServer {

    private final File folder;
    private final HttpServer server;

    public ContentServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            System.out.println("ContentServer: " + method + " " + path);
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
            } else if (method.equals("POST") && path.equals("/synchronise.do")) {
                send(exchange, 200, synchronise(body));
            } else {
                File file = new File(new File(folder, "pages"), path.equals("/") ? "index.html" : path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "Not found".getBytes("UTF-8"));
                    return;
                }
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                page.write(Files.readAllBytes(file.toPath()));
                if (body.length > 0) {
                    page.write(("\nYou sent: " + new String(body, "UTF-8") + "\n").getBytes("UTF-8"));
                }
                send(exchange, 200, page.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, e.toString().getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The answer to an update request, in the .ota format. */
    byte[] synchronise(byte[] request) throws IOException {
        ObjectStore reader = new ObjectStore(null);
        PropertyMap site = reader.readRecord(new DataInputStream(new ByteArrayInputStream(request)), null);
        Integer[] held = (Integer[]) site.getValue((short) 2);
        System.out.println("ContentServer: update for " + site.getValue((short) 3) + ", phone holds " + held.length + " records");

        DataInputStream in = new DataInputStream(Files.newInputStream(new File(folder, "update.ota").toPath()));
        short branch = in.readShort();
        short version = in.readShort();
        in.skipBytes(4 * in.readInt());
        TreeMap records = new TreeMap();
        for (int count = in.readInt(); count > 0; count--) {
            Integer id = new Integer(in.readInt());
            byte[] record = new byte[in.readInt()];
            in.readFully(record);
            records.put(id, record);
        }
        in.close();

        TreeMap phone = new TreeMap();
        for (int i = 0; i < held.length; i++) {
            phone.put(held[i], held[i]);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        out.writeShort(branch);
        out.writeShort(version);
        Vector kept = new Vector();
        for (int i = 0; i < held.length; i++) {
            if (held[i].intValue() < -4 || records.containsKey(held[i])) {
                kept.addElement(held[i]);
            }
        }
        out.writeInt(kept.size());
        for (int i = 0; i < kept.size(); i++) {
            out.writeInt(((Integer) kept.elementAt(i)).intValue());
        }
        out.writeInt(records.size());
        for (Object key : records.keySet()) {
            byte[] record = (byte[]) records.get(key);
            if (phone.containsKey(key)) {
                record = withoutData(reader, record);
            }
            out.writeInt(((Integer) key).intValue());
            out.writeInt(record.length);
            out.write(record);
        }
        return answer.toByteArray();
    }

    /** The record with its data values left out: the phone merges the rest into its own. */
    private static byte[] withoutData(ObjectStore reader, byte[] record) throws IOException {
        PropertyMap map = reader.readRecord(new DataInputStream(new ByteArrayInputStream(record)), null);
        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (map.get(key) instanceof StreamSource || map.get(key) instanceof StreamSource[]) {
                map.remove(key);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reader.writeStream(out, map);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/content");
        new ContentServer(port, folder);
        System.out.println("ContentServer: listening on localhost:" + port + ", content in " + folder);
    }
}
