/*
 * Keeps numbered records in one append-only data file under a storage directory, with a separate
 * index file that maps each id to an (id, offset, size) triple in a flat int array sorted by id.
 * The constructor loads and validates the index and opens the data file for appending at dataSize.
 * Records are read and written through wrapper streams that hold the shared read or write lock.
 * flushStorage compacts the data file and then rewrites the index. Sub-stores from getSubStorage
 * share the parent's file, stream, locks and checksum but keep their own small index, which select
 * fills from the parent's entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileStore extends StorageBackend {
    /**
     * Set only in sub-stores, where select reads entries from it; writeIndex clears it.
     */
    private FileStore parent;
    private String basePath;
    /**
     * Connection to the "data" file. Sub-stores share it with their parent, so commit on either
     * closes it for both.
     */
    private FileConnection dataFile;
    /**
     * Append stream, positioned at dataSize when the constructor opens it and at the compacted end
     * after flushStorage.
     */
    OutputStream dataOut;
    /**
     * One checksum object serves both the index checksum and the data checksum, so each
     * computation must finish before the next one resets it.
     */
    private Crc32 crc;

    MonitorLock readLock;
    MonitorLock writeLock;
    /**
     * Flat triples (id, offset, size) sorted by id. Only the first entryCount ints are in use.
     */
    private int[] index;
    /**
     * Used length of the data file, and the append position.
     */
    int dataSize = 0;
    /**
     * Counts ints in use, three per record, not records.
     */
    private int entryCount = 0;

    public FileStore(PropertyMap properties) {
        try {
            // The platform's private directory is preferred. Property 9 is used only when that
            // system property is absent.
            if ((this.basePath = System.getProperty("fileconn.dir.private")) == null) {
                this.basePath = properties.getString((short) 9);
            }
            this.index = new int[0];

            this.dataFile = (FileConnection) Connector.open(this.basePath);

            // The directory must exist before the "data" file inside it can be created.
            if (!this.dataFile.exists()) this.dataFile.mkdir();

            this.dataFile.close();
            this.dataFile = (FileConnection) Connector.open(this.basePath + "data");
            if (!this.dataFile.exists()) this.dataFile.create();

            this.readLock = new MonitorLock();
            this.writeLock = new MonitorLock();

            this.crc = new Crc32();
            // loadIndex must run before the output stream opens, because the stream's start
            // position is the dataSize it reads.
            this.loadIndex();
            this.dataOut = this.dataFile.openOutputStream(this.dataSize);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Closes the shared append stream and data file without writing the index. The store cannot
     * read or write afterwards.
     */
    public final void commit() {
        try {
            this.dataOut.close();
            this.dataFile.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isEmpty() {
        return entryCount == 0;
    }

    /**
     * Reads the index layout written by writeIndex: dataSize, entryCount, entryCount ints, index
     * CRC, data CRC. That is 16 + 4 * entryCount bytes. Any failed check resets to an empty store,
     * and so does a missing index file, which leaves the defaults in place.
     */
    private void loadIndex() {
        try {
            FileConnection connection = null;
            DataInputStream in = null;

            try {
                connection = (FileConnection) Connector.open(this.basePath + "index");
                if (connection.exists()) {
                    in = connection.openDataInputStream();
                    this.dataSize = in.readInt();
                    this.entryCount = in.readInt();
                    // A data file shorter than the recorded size cannot hold every record, so the
                    // index is rejected.
                    if (this.dataFile.fileSize() < this.dataSize) {
                        throw new Exception("Data Corrupt");
                    }

                    // A count of 6 (two records) requires exactly 16 + 24 = 40 bytes.
                    if (connection.fileSize() != 16 + 4 * this.entryCount) {
                        throw new Exception("Index Corrupt");
                    }

                    this.crc.crc = -1;
                    this.index = new int[this.entryCount];

                    for (int i = 0; i < this.entryCount; ++i) {
                        this.index[i] = in.readInt();
                        this.crc.updateCrc(index[i]);
                    }

                    if (this.crc.crc != in.readInt()) {
                        throw new Exception("Index Checksum mismatch");
                    }

                    // The index CRC is compared first, because computeDataChecksum resets the
                    // shared crc.
                    if (this.computeDataChecksum() != in.readInt()) {
                        throw new Exception("Data Checksum mismatch");
                    }

                    return;
                }
            } catch (Exception e) {
                this.dataSize = 0;
                this.entryCount = 0;
                this.index = new int[0];
            } finally {
                if (in != null) in.close();
                if (connection != null) connection.close();
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Takes both locks, so no stream can be opened while the index is written.
     */
    public final void writeIndex() {
        try {
            try {
                this.readLock.lock();
                this.writeLock.lock();
                this.parent = null;
                FileConnection connection = (FileConnection) Connector.open(this.basePath + "index");
                if (!connection.exists()) {
                    connection.create();
                }

                DataOutputStream out = connection.openDataOutputStream();
                out.writeInt(this.dataSize);
                this.crc.crc = -1;
                out.writeInt(this.entryCount);

                for (int i = 0; i < this.entryCount; ++i) {
                    out.writeInt(this.index[i]);
                    this.crc.updateCrc(index[i]);
                }

                // The index CRC is written before computeDataChecksum reuses the same crc object.
                out.writeInt(this.crc.crc);
                out.writeInt(this.computeDataChecksum());
                out.close();
                // Cuts off leftover bytes when the new index is shorter than the file it
                // overwrites.
                connection.truncate(16 + 4 * this.entryCount);
                connection.close();
            } finally {
                this.readLock.unlock();
                this.writeLock.unlock();
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // checksum over the first int of every 1 KiB block of the data file
    private int computeDataChecksum() {
        // Sampling one int per block keeps the cost low. For dataSize 2500, blocks = 2, so only
        // the ints at offsets 0 and 1024 are hashed, and the last 452 bytes are not.
        try {
            this.crc.crc = -1;
            DataInputStream in = this.dataFile.openDataInputStream();
            int blocks = this.dataSize >>> 10;

            for (int i = 0; i < blocks; ++i) {
                this.crc.updateCrc(in.readInt());
                in.skip(1020L);
            }

            in.close();
            return this.crc.crc;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * flushStorage calls this before moving data. If compaction stops before writeIndex, the next
     * load finds no index and starts empty instead of trusting offsets that no longer match.
     */
    public final void deleteIndex() {
        try {
            try {
                this.writeLock.lock();
                FileConnection connection = (FileConnection) Connector.open(this.basePath + "index");
                if (connection.exists()) {
                    connection.delete();
                }

                connection.close();
            } finally {
                this.writeLock.unlock();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Lists -6 and -5 first, followed by each record id in ascending order. The array always holds
     * 2 + entryCount / 3 elements.
     */
    public final int[] listRecordIds() {
        int[] ids = new int[2 + this.entryCount / 3];
        ids[0] = -6;
        ids[1] = -5;
        int i = 2;

        for (int entry = 0; i < ids.length; entry += 3) {
            ids[i] = this.index[entry];
            ++i;
        }

        return ids;
    }

    /**
     * Returns null for an unknown id. Otherwise the read lock stays held and passes to the
     * ClosingInputStream along with the stream.
     */
    public final InputStream openInput(Integer id) {
        try {
            int index;
            if ((index = this.findEntry(id.intValue())) == -1) return null;

            // The value taken is the second column of the triple, which putEntry stores as offset.
            // The loop below skips forward by that amount.
            int size = this.index[index + 1];

            try {
                this.readLock.lock();
                InputStream is = this.dataFile.openInputStream();
                int read = 0;
                while (read < size) {
                    // skip may move fewer bytes than asked, so the loop repeats until the full
                    // distance is covered.
                    read = (int) (read + is.skip(size - read));
                }
                return new ClosingInputStream(this, is);
            } catch (IOException e) {
                // The lock is released here only on failure. On success its release belongs to the
                // returned stream.
                this.readLock.unlock();
                throw e;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Binary search over triples that returns the int position of the triple, not the record
     * number. For ids [4, 8, 15] and id 15, middle 1 holds 8 < 15, so from becomes 2, and the
     * result is position 6.
     */
    private int findEntry(int id) {
        int from = 0;
        int to = this.entryCount / 3 - 1;

        while (from <= to) {
            int middle = (from + to) / 2;
            if (this.index[3 * middle] > id) {
                to = middle - 1;
            } else {
                if (this.index[3 * middle] >= id) return middle * 3;
                from = middle + 1;
            }
        }

        return -1;
    }

    /**
     * Requires a non-null parent, so it works only on a sub-store that writeIndex has not cleared.
     * Ids the parent lacks are ignored.
     */
    public final void select(int id) {
        int index = this.parent.findEntry(id);
        if (index == -1) return;
        this.putEntry(this.parent.index[index], this.parent.index[index + 1], this.parent.index[index + 2]);
    }

    /**
     * Inserts a triple in id order, or overwrites the offset and size of an existing id. The array
     * must have room for three more ints, which a sub-store gets from its capacity.
     */
    final void putEntry(int id, int offset, int size) {
        // binary search for the entry, or the position where it has to be inserted
        int from = 0;
        int to = this.entryCount / 3 - 1;
        int position;
        while (true) {
            if (from > to) {
                position = from * 3;
                break;
            }
            int middle = (from + to) / 2;
            if (this.index[middle * 3] > id) {
                to = middle - 1;
                continue;
            }
            if (this.index[middle * 3] >= id) {
                position = middle * 3;
                break;
            }
            from = middle + 1;
        }

        int index;
        // Example: with ids [5, 9], inserting 7 ends with from = 1, so position = 3. The triple
        // for 9 moves to ints 6 to 8, and entryCount becomes 9.
        if (position == this.entryCount || this.index[position] != id) {
            for (index = this.entryCount - 1; index >= position; --index) {
                this.index[index + 3] = this.index[index];
            }

            this.entryCount += 3;
        }

        this.index[position] = id;
        this.index[position + 1] = offset;
        this.index[position + 2] = size;
    }

    /**
     * The write lock stays held after return and goes with the RecordWriteStream.
     */
    public final OutputStream openOutput(Integer id) {
        this.writeLock.lock();
        return new RecordWriteStream(this, id);
    }

    /**
     * Compacts the data file by sorting records by offset and copying each contiguous run down to
     * the write position. Offsets are updated along the way, then the order is restored by id and
     * the index is rewritten.
     */
    public final void flushStorage() {
        try {
            try {
                this.readLock.lock();
                this.writeLock.lock();
                this.sortIndex(1);
                int readPos = 0;
                int writePos = 0;
                int runStart = 0;
                int runEnd = 0;

                // skip the records that already lie packed at the start of the data file
                int entry;
                for (entry = 0; entry < this.entryCount; entry += 3) {
                    int offset = this.index[entry + 1];
                    int size = this.index[entry + 2];
                    if (offset != writePos) {
                        runStart = offset;
                        runEnd = offset;
                        break;
                    }

                    writePos += size;
                }

                // Every record is already packed, so nothing is copied, truncated or rewritten.
                // Only the id order is restored.
                if (entry == this.entryCount) {
                    this.sortIndex(0);
                    return;
                }

                this.deleteIndex();
                byte[] buffer = new byte[65536];
                InputStream in = this.dataFile.openInputStream();
                this.dataOut.close();
                // Writing restarts at the end of the packed prefix and overwrites the gaps and
                // moved records that follow it.
                this.dataOut = this.dataFile.openOutputStream(writePos);

                // copy contiguous runs of records down to the write position
                for (; entry <= this.entryCount; entry += 3) {
                    int offset;
                    int size;
                    if (entry < this.entryCount) {
                        offset = this.index[entry + 1];
                        size = this.index[entry + 2];
                    } else {
                        offset = 0;
                        size = 0;
                    }

                    // Example: A(0, 10), B(30, 5), C(35, 8). The prefix gives writePos = 10. B and
                    // C extend the run 30 to 43 and get offsets 10 and 15. The sentinel copies 13
                    // bytes from 30 to 10, so writePos becomes 23.
                    if (offset == runEnd) {
                        if (entry < this.entryCount)
                            this.index[entry + 1] = writePos + (runEnd - runStart);

                        runEnd += size;
                    } else {
                        // readPos tracks the input stream's position, so only the gap before the
                        // run is skipped.
                        for (int remaining = runStart - readPos; remaining > 0;
                                remaining = (int) (remaining - in.skip(remaining))) {
                        }

                        int read;
                        for (int remaining = runEnd - runStart; remaining > 0; remaining -= read) {
                            read = in.read(buffer, 0, Math.min(remaining, buffer.length));
                            this.dataOut.write(buffer, 0, read);
                        }

                        readPos = runEnd;
                        writePos += runEnd - runStart;
                        runStart = offset;
                        runEnd = offset + size;
                        if (entry < this.entryCount) {
                            this.index[entry + 1] = writePos;
                        }
                    }
                }

                in.close();
                // The file is cut to the compacted length, and dataSize follows it so the append
                // stream and checksum use the new end.
                this.dataFile.truncate(writePos);
                this.dataSize = writePos;
                this.sortIndex(0);
                this.writeIndex();
            } finally {
                this.readLock.unlock();
                this.writeLock.unlock();
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The sub-store can hold up to capacity triples before putEntry runs out of room.
     */
    public final StorageBackend getSubStorage(int capacity) {
        return new FileStore(this, capacity);
    }

    private FileStore(FileStore parent, int size) {
        this.parent = parent;
        // The sub-store shares the parent's resources but starts with an empty index of its own.
        this.dataSize = parent.dataSize;

        this.entryCount = 0;
        this.index = new int[size * 3];
        this.basePath = parent.basePath;
        this.dataFile = parent.dataFile;
        this.dataOut = parent.dataOut;
        this.readLock = parent.readLock;
        this.writeLock = parent.writeLock;
        this.crc = parent.crc;

    }

    // bottom-up merge sort of the (id, offset, size) triples by the given column
    private void sortIndex(int column) {
        int[] index = this.index;
        int[] out = new int[this.entryCount];

        for (int dir = 1; dir < this.entryCount / 3; dir <<= 1) {
            for (int i = 0; i < this.entryCount / 3; i += dir << 1) {
                int start;
                int mid;
                if ((mid = i + dir) > this.entryCount / 3) mid = this.entryCount / 3;
                int end;
                if ((end = mid + dir) > this.entryCount / 3) end = this.entryCount / 3;
                start = i;
                int s1 = i;

                int s2;
                for (s2 = mid; s1 < mid && s2 < end; ++start) {
                    if (index[s1 * 3 + column] < index[s2 * 3 + column]) {
                        out[start * 3] = index[s1 * 3];
                        out[start * 3 + 1] = index[s1 * 3 + 1];
                        out[start * 3 + 2] = index[s1 * 3 + 2];
                        ++s1;
                    } else {
                        out[start * 3] = index[s2 * 3];
                        out[start * 3 + 1] = index[s2 * 3 + 1];
                        out[start * 3 + 2] = index[s2 * 3 + 2];
                        ++s2;
                    }
                }

                while (s1 < mid) {
                    out[start * 3] = index[s1 * 3];
                    out[start * 3 + 1] = index[s1 * 3 + 1];
                    out[start * 3 + 2] = index[s1 * 3 + 2];
                    ++s1;
                    ++start;
                }

                while (s2 < end) {
                    out[start * 3] = index[s2 * 3];
                    out[start * 3 + 1] = index[s2 * 3 + 1];
                    out[start * 3 + 2] = index[s2 * 3 + 2];
                    ++s2;
                    ++start;
                }
            }

            int[] tmp = index;
            index = out;
            out = tmp;
        }

        this.index = index;
    }

    /**
     * Named files live next to "data" and "index" in the same directory. A missing file closes its
     * connection and yields null.
     */
    public final InputStream openNamedInput(String name) {
        try {
            FileConnection connection = ((FileConnection) Connector.open(this.basePath + name));
            if (!connection.exists()) {
                connection.close();
                return null;
            }
            InputStream is = connection.openInputStream();
            // The stream and its connection go to the wrapper together, which keeps the connection
            // open while reading.
            return new ConnectionInputStream(is, connection);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates the named file when it is absent. The wrapper is given the connection together with
     * the stream.
     */
    public final OutputStream openNamedOutput(String name) {
        try {
            FileConnection connection = ((FileConnection) Connector.open(this.basePath + name));
            if (!connection.exists()) connection.create();
            OutputStream os = connection.openOutputStream();
            return new FileLogStream(os, connection);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
