package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A store of numbered records and of named entries (preferences,
 * statistics). An install or update writes into a sub-storage that
 * replaces the records of its parent once its index is written.
 */
public abstract class StorageBackend {

    /** Whether the storage holds no records yet and must be installed. */
    public abstract boolean isEmpty();

    /** A new, empty storage for up to the given number of records. */
    public abstract StorageBackend getSubStorage(int size);

    /** Keeps the parent's record of the given id in this sub-storage. */
    public abstract void select(int id);

    /** Closes what the storage holds open. */
    public abstract void commit() throws IOException;

    /** Writes the index, so that this storage's records are the ones found. */
    public abstract void writeIndex() throws IOException;

    /** Deletes the index. */
    public abstract void deleteIndex() throws IOException;

    /** The ids of the records held, preferences (-6) and statistics (-5) first. */
    public abstract int[] listRecordIds() throws IOException;

    /** The record's bytes, or <code>null</code> if there is no such record. */
    public abstract InputStream openInput(Integer id) throws IOException;

    /** Writes a record; it is stored when the stream is closed. */
    public abstract OutputStream openOutput(Integer id) throws IOException;

    /** Writes the index and drops the data that no record uses. */
    public abstract void flushStorage() throws IOException;

    /**
     * Preferences reads the entry "preferences" through this and treats a throw, or a null stream,
     * as no preferences at all.
     */
    public abstract InputStream openNamedInput(String name) throws IOException;

    /**
     * Callers must close the returned stream: an entry may be held until then, as
     * RecordStoreStream does before adding its record.
     */
    public abstract OutputStream openNamedOutput(String name) throws IOException;
}
