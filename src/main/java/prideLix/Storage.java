/*
 * A string key-value map held in a static Hashtable, loaded lazily from the first record of one
 * record store. read and write touch only the map; save serializes the whole map into that record
 * as an int count followed by UTF key and value pairs. Changes made since the last save live only
 * in memory.
 */
package prideLix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Keys and values held in memory, loaded from one record store on first use and written back by
 * save, so that reading and writing them costs no record store access.
 */
public final class Storage {

    private static final String STORE_NAME = "PrideLix";
    /**
     * Null until the first values call; setting it back to null makes the next call reload from
     * the record store.
     */
    private static Hashtable values;

    public static String read(String key) {
        String value = (String) values().get(key);
        // Callers treat "" as "not stored".
        return value == null ? "" : value;
    }

    public static void write(String key, String value) {
        values().put(key, value);
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Hashtable held = values();
            // The count comes first so the loader knows how many pairs to read; two keys give 2
            // and then four strings.
            out.writeInt(held.size());
            for (Enumeration keys = held.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) held.get(key));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The map fills a single record: the first save adds it, later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // Record ids start at 1, so the first record added is id 1.
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is only printed; the in-memory map is unchanged.
            System.out.println(new StringBuffer().append("Exception save Storage ").append(e).toString());
        }
    }

    /**
     * Synchronized so that concurrent first calls build and load one map.
     */
    private static synchronized Hashtable values() {
        if (values == null) {
            // The map is assigned before loading, so a failed or partial load keeps whatever pairs
            // were read and is not retried.
            values = new Hashtable();
            try {
                RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    for (int n = in.readInt(); n > 0; n--) {
                        values.put(in.readUTF(), in.readUTF());
                    }
                }
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Exception load Storage ").append(e).toString());
            }
        }
        return values;
    }
}
