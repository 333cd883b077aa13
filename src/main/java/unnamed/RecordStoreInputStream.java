/*
 * Reads one stored value, split across several RMS records, as a single stream. The constructor
 * reads an index record holding a block count followed by a store index and a record id for each
 * block. Byte position p lives in block p / blockSize at offset p % blockSize. Only the current
 * block stays in memory, and loadCurrentBlock swaps in another whenever the position moves into
 * it. Closing releases the owner's read lock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStoreInputStream extends InputStream {
    private int blockSize;
    private int currentBlock;
    private byte[] blockData;
    private int[] blockStores;
    private int[] blockRecords;
    private int length;
    private int position;
    private int markPos;

    private final RmsStorage owner;

    public RecordStoreInputStream(RmsStorage rmsStorage, int length, int storageIndex, int recordId)
            throws IOException {
        super();
        this.owner = rmsStorage;
        // Every block but the last holds exactly this many bytes.
        this.blockSize = rmsStorage.externalThreshold;
        this.length = length;
        DataInputStream dataIn = new DataInputStream(
                new ByteArrayInputStream(loadRecord(storageIndex, recordId)));
        int blocks = dataIn.readInt();
        this.blockStores = new int[blocks];
        this.blockRecords = new int[blocks];
        for (int i = 0; i < blocks; i++) {
            this.blockStores[i] = dataIn.readInt();
            this.blockRecords[i] = dataIn.readInt();
        }
        // -1 matches no block, so the first load always happens; with length 0 nothing loads and
        // blockData stays null.
        this.currentBlock = -1;
        loadCurrentBlock();
    }

    @Override
    public final synchronized int read() {
        int i = -1;
        if (this.position < this.length) {
            i = this.blockData[this.position % this.blockSize] & 255;
            this.position++;
            // Moving past a block's end loads the next block: with blockSize 100, reading byte 99
            // moves position to 100 and loads block 1.
            loadCurrentBlock();
        }
        return i;
    }

    @Override
    public final synchronized int read(byte[] arr, int off, int len) {
        int amount = 0;

        if (arr == null) {
            throw new NullPointerException();
        } else if (off >= 0 && len >= 0 && off + len <= arr.length) {
            if (this.position == this.length) {
                amount = -1;
            } else {
                int effectiveLength = len;
                if (this.position + effectiveLength > this.length) {
                    effectiveLength = this.length - this.position;
                }
                // If the end position is still in the current block, one copy serves: blockSize
                // 100, position 250, 30 bytes gives 280 / 100 = 2. Ending exactly on a boundary,
                // as 250 plus 50, takes the split path with an empty remainder.
                if ((this.position + effectiveLength) / this.blockSize == this.currentBlock) {
                    System.arraycopy(this.blockData, this.position % this.blockSize,
                            arr, off, effectiveLength);
                    this.position += effectiveLength;
                } else {
                    // Copies to the end of the current block, loads the next one and recurses for
                    // the rest, so a read can span any number of blocks.
                    int firstPartLen = this.blockSize - this.position % this.blockSize;
                    System.arraycopy(this.blockData, this.position % this.blockSize,
                            arr, off, firstPartLen);
                    this.position += firstPartLen;
                    loadCurrentBlock();
                    read(arr, off + firstPartLen, effectiveLength - firstPartLen);
                }
                // The clamped count is returned; the recursive call's own return value is not
                // used.
                amount = effectiveLength;
            }
            return amount;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public final synchronized long skip(long n) {
        long result;
        if (n < 0) {
            result = 0;
        } else {
            if (this.position + n > this.length) {
                // Skipping is clamped to the bytes left, so the returned count may be smaller than
                // asked.
                n = this.length - this.position;
            }
            this.position = (int) (this.position + n);
            loadCurrentBlock();
            result = n;
        }
        return result;
    }

    @Override
    public final synchronized int available() {
        return this.length - this.position;
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    @Override
    public final synchronized void mark(int readAheadLimit) {
        // readAheadLimit is ignored because any earlier position can be reached again by reloading
        // its block.
        this.markPos = this.position;
    }

    @Override
    public final synchronized void reset() {
        this.position = this.markPos;
        loadCurrentBlock();
    }

    @Override
    public final void close() {
        this.owner.readLock.release();
    }

    private void loadCurrentBlock() {
        // At end of stream the last block stays loaded, since position / blockSize would point
        // past the index arrays.
        if (this.position < this.length && this.currentBlock != this.position / this.blockSize) {
            this.currentBlock = this.position / this.blockSize;
            this.blockData = loadRecord(this.blockStores[this.currentBlock],
                    this.blockRecords[this.currentBlock]);
        }
    }

    private byte[] loadRecord(int storeNumber, int recordId) {
        try {
            return ((RecordStore) this.owner.stores.elementAt(storeNumber)).getRecord(recordId);
        } catch (RecordStoreException exception) {
            // The IOException passes through methods that don't declare it
            throw RecordStoreInputStream.<RuntimeException>rethrow(new IOException(exception.toString()));
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so the compiler requires no throws
     * clause; the cast is erased at run time and the IOException is thrown unchanged. The returned
     * type only lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
