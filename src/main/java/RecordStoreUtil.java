/*
 * Wraps MIDP record store calls so that any failure, a null store included, yields a fallback
 * value instead of an exception; addRecord stores text as bytes in the platform's default charset,
 * and readRecord decodes them the same way.
 */
import javax.microedition.rms.RecordStore;

/**
 * Record stores of text records; a failing call gives null, 0 or "".
 */
public class RecordStoreUtil
{
    public static RecordStore open(String name)
    {
        try {
            // true creates the store when it does not exist yet.
            return RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getRecordCount(RecordStore store)
    {
        try {
            return store.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the new record's id.
     */
    public static int addRecord(RecordStore store, String text)
    {
        try {
            byte[] data = text.getBytes();
            return store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String readRecord(RecordStore store, int id)
    {
        try {
            return new String(store.getRecord(id));
        } catch (Exception e) {
            return "";
        }
    }

    public static void close(RecordStore store)
    {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
