/*
 * Stand-in for the SMS network, which MicroEmulator lacks (its own class of
 * this name does nothing). It carries messages between processes of this
 * machine as UDP datagrams on the loopback address: "sms://:PORT" receives
 * on that port, "sms://NUMBER:PORT" sends to it. A number without a port
 * would reach a real phone: the message goes nowhere, and this says so.
 * It stands first on the class path, so MicroEmulator's Connector finds it.
 */
package org.microemu.cldc.sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection, Runnable {

    private String address;
    private DatagramSocket socket;
    private final Vector inbox = new Vector();
    private MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name.startsWith("sms://") ? name : "sms://" + name;
        if (address.startsWith("sms://:")) {
            socket = new DatagramSocket(port(address), InetAddress.getLoopbackAddress());
            new Thread(this).start();
        } else {
            socket = new DatagramSocket();
        }
        return this;
    }

    private static int port(String address) {
        int colon = address.lastIndexOf(':');
        return colon > 4 ? Integer.parseInt(address.substring(colon + 1)) : -1;
    }

    public Message newMessage(String type) {
        return newMessage(type, address.startsWith("sms://:") ? null : address);
    }

    public Message newMessage(String type, String to) {
        // Any type other than text gives a binary message here, where WMA rejects an unknown type
        // with IllegalArgumentException.
        Sms message = TEXT_MESSAGE.equals(type) ? new Text() : new Binary();
        message.setAddress(to);
        return message;
    }

    /**
     * Always one segment, whatever the payload's length; WMA counts the segments it needs and
     * gives 0 when it is too long to send.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress();
        int port = port(to);
        if (port == -1) {
            System.out.println("SMS network stand-in: " + to + " is a phone number without a port, the message goes nowhere");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(message instanceof TextMessage);
        out.writeUTF(address);
        byte[] payload = ((Sms) message).payload;
        out.writeInt(payload == null ? 0 : payload.length);
        out.write(payload == null ? new byte[0] : payload);
        socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getLoopbackAddress(), port));
    }

    /**
     * A client connection has no reading thread, so receive waits here until close and then
     * throws, where WMA throws IOException at once on a client connection.
     */
    public Message receive() throws IOException {
        synchronized (inbox) {
            while (inbox.isEmpty()) {
                if (socket == null || socket.isClosed()) {
                    throw new InterruptedIOException("Connection closed");
                }
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }
    }

    /**
     * Takes a listener on any connection, open or closed, client or server, where WMA throws
     * IOException on a closed or client connection.
     */
    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
        synchronized (inbox) {
            inbox.notifyAll();
        }
    }

    /** Reads the datagrams that arrive on the port. */
    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
                Sms message = in.readBoolean() ? new Text() : new Binary();
                message.setAddress(in.readUTF());
                message.payload = new byte[in.readInt()];
                in.readFully(message.payload);
                synchronized (inbox) {
                    inbox.addElement(message);
                    inbox.notifyAll();
                }
                if (listener != null) {
                    listener.notifyIncomingMessage(this);
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static class Sms implements Message {
        private String address;
        private final Date timestamp = new Date();
        byte[] payload;

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    private static final class Text extends Sms implements TextMessage {
        public String getPayloadText() {
            try {
                return payload == null ? null : new String(payload, "UTF-8");
            } catch (IOException e) {
                return null;
            }
        }

        public void setPayloadText(String text) {
            try {
                payload = text == null ? null : text.getBytes("UTF-8");
            } catch (IOException e) {
                payload = null;
            }
        }
    }

    private static final class Binary extends Sms implements BinaryMessage {
        public byte[] getPayloadData() {
            return payload;
        }

        public void setPayloadData(byte[] data) {
            payload = data;
        }
    }
}
