/*
 * Persists a one-byte flag as record 1 of the "skyland" record store. The constructor runs
 * initStore, which creates the store and seeds the value 1 when it has no records. readMusicFlag
 * and writeMusicFlag then open the existing store, read or overwrite that record, and close it
 * again on every call.
 */
import javax.microedition.rms.RecordStore;

public final class SoundSettings {

    private RecordStore store;

    public SoundSettings() {
        initStore();
    }

    /**
     * Returns the stored byte sign-extended, so values above 127 come back negative; any failure,
     * such as a missing store or record, is printed and yields 0.
     */
    public final int readMusicFlag() {
        try {

            store = RecordStore.openRecordStore("skyland", false);

            byte[] dataStore = null;
            dataStore = store.getRecord(1);

            return dataStore[0];
        } catch (Exception e) {
            System.out.println("music_rms_getValue have error." + e.toString());
            return 0;
        } finally {
            // Exceptions from close, including those after a failed open, are swallowed.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            
        }
    }

    public final void initStore() {
        try {

            try {
                store = RecordStore.openRecordStore("skyland", true);

                // A fresh store's first record gets ID 1, the ID the read and write methods use.
                if (store.getNumRecords() <= 0) {
                    // ADD
                    byte[] dataStore = new byte[1];
                    dataStore[0] = 1;
                    store.addRecord(dataStore, 0, dataStore.length);
                    dataStore = null;
                }
            } catch (Exception e) {
                System.out.println("music_rms_addRecord have error." + e.toString());
            }
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the low 8 bits of flag are kept; the call overwrites record 1 and fails, printed rather
     * than thrown, if initStore has not created it.
     */
    public final void writeMusicFlag(int flag) {
        try {
            try {

                store = RecordStore.openRecordStore("skyland", false);
                byte[] dataStore = new byte[1];

                dataStore[0] = (byte) flag;
                store.setRecord(1, dataStore, 0, 1);
                dataStore = null;

            } catch (Exception e) {               
                System.out.println("music_rms_modifyRMS have error." + e.toString());
            }
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
