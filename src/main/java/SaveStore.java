/*
 * Keeps the save as the single record of one MIDP record store. Each call opens the store,
 * creating it when absent, and closes it before returning, so no handle stays open between a load
 * and a later save.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps the save string in the phone's record store: one store holding one record. load returns
 * null while nothing is saved. Failures are printed and otherwise ignored.
 */
public class SaveStore {
   static final String STORE_NAME = "ChicagoWars";

   static String load() {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
         String data = null;
         if (store.getNumRecords() > 0) {
            // Record IDs start at 1, so the record that save adds to an empty store is the one
            // read here.
            data = new String(store.getRecord(1), "UTF-8");
         }

         store.closeRecordStore();
         return data;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   static void save(String data) {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
         byte[] bytes = data.getBytes("UTF-8");
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            // Replaces record 1 in place, so repeated saves keep the store at one record.
            store.setRecord(1, bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
