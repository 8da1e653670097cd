/*
 * Keeps app state in MIDP record stores: a one-record session string of key, instance and sub
 * joined by '|', and a store of pins, one record per pin holding owner, id and name separated by
 * newlines. Pins match by owner ignoring case and by exact id. Pin and unpin read every record,
 * edit the list in memory and rewrite the whole store. Failures are swallowed, so reads give null
 * or an empty list.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

class TicsStore {
  static final String SESSION = "TicsSession";
  static final String PINNED = "TicsStalks";
  static final String FEED_A = "TicsA";
  static final String FEED_B = "TicsB";
  static final String META = "TicsMeta";

  String[] session() {
    String raw = read(SESSION);
    // Null when no session record exists or it cannot be read; the '|' separator matches the one
    // saveSession joins with.
    return raw == null ? null : Tics.split(raw, '|');
  }

  void saveSession(String key, String instance, String sub) {
    write(SESSION, key + "|" + instance + "|" + sub);
  }

  void clearSession() {
    delete(SESSION);
  }

  void removeLegacyFeed() {
    delete(FEED_A);
    delete(FEED_B);
    delete(META);
  }

  Vector pinned(String owner) {
    Vector rows = new Vector();
    Vector all = allPinned();
    for (int i = 0; i < all.size(); i++) {
      TicsPin pin = (TicsPin) all.elementAt(i);
      if (same(pin.owner, owner)) {
        // The "stalk:" prefix is the form pin() expects, so a returned row can be passed straight
        // back to pin.
        rows.addElement(new TicsRow("stalk:" + pin.id, pin.name, "Saved RMS shortcut \u00b7 feed stays online"));
      }
    }
    return rows;
  }

  Vector allPinned() {
    Vector rows = new Vector();
    RecordStore rs = null;
    try {
      // Opening without create throws when the store does not exist; the outer catch then returns
      // the empty list.
      rs = RecordStore.openRecordStore(PINNED, false);
      int high = rs.getNextRecordID();
      // Record IDs start at 1 and getNextRecordID is one past the highest ever issued, so deleted
      // IDs throw and the inner catch skips them.
      for (int id = 1; id < high; id++) {
        try {
          String line = Tics.decode(rs.getRecord(id));
          int a = line.indexOf('\n');
          int b = a < 0 ? -1 : line.indexOf('\n', a + 1);
          // Owner and id must be non-empty. For "bob\n42\nName", a=3 and b=6, giving owner "bob",
          // id "42" and name "Name".
          if (a > 0 && b > a + 1) {
            rows.addElement(new TicsPin(line.substring(0, a), line.substring(a + 1, b), line.substring(b + 1)));
          }
        } catch (Exception one) {
        }
      }
    } catch (Exception empty) {
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception ignored) {
      }
    }
    return rows;
  }

  boolean isPinned(String owner, String id) {
    Vector all = allPinned();
    for (int i = 0; i < all.size(); i++) {
      TicsPin pin = (TicsPin) all.elementAt(i);
      if (same(pin.owner, owner) && pin.id.equals(id)) return true;
    }
    return false;
  }

  void pin(String owner, TicsRow row) {
    // Only rows whose code starts with the six-character "stalk:" prefix can be pinned;
    // substring(6) strips it.
    if (row == null || owner == null || row.code.indexOf("stalk:") != 0) return;
    String id = row.code.substring(6);
    // A pin already saved for this owner and id is not added twice.
    if (isPinned(owner, id)) return;
    Vector all = allPinned();
    all.addElement(new TicsPin(owner, id, row.title));
    rewritePinned(all);
  }

  void unpin(String owner, String id) {
    Vector all = allPinned();
    Vector keep = new Vector();
    for (int i = 0; i < all.size(); i++) {
      TicsPin pin = (TicsPin) all.elementAt(i);
      if (!(same(pin.owner, owner) && pin.id.equals(id))) keep.addElement(pin);
    }
    rewritePinned(keep);
  }

  void rewritePinned(Vector rows) {
    // The new records are added before the old ones are deleted, so a failed write leaves the
    // saved pins as they were. An empty list leaves no store at all.
    if (rows.size() == 0) {
      delete(PINNED);
      return;
    }
    RecordStore rs = null;
    int old = 1;
    try {
      rs = RecordStore.openRecordStore(PINNED, true);
      // Earlier records hold IDs below old, so the new ones get IDs from old upward.
      old = rs.getNextRecordID();
      for (int i = 0; i < rows.size(); i++) {
        TicsPin pin = (TicsPin) rows.elementAt(i);
        // Line breaks in owner and name become spaces so each record still splits into three
        // fields.
        byte[] data = Tics.utf8(pin.owner.replace('\n', ' ').replace('\r', ' ') + "\n" + pin.id + "\n" + pin.name.replace('\n', ' ').replace('\r', ' '));
        rs.addRecord(data, 0, data.length);
      }
      // IDs freed by earlier rewrites are skipped through their own caught exception.
      for (int id = 1; id < old; id++) {
        try {
          rs.deleteRecord(id);
        } catch (Exception gone) {
        }
      }
    } catch (Exception full) {
      try {
        // Removes the records added in this pass, leaving the earlier ones.
        for (int id = old; id < rs.getNextRecordID(); id++) rs.deleteRecord(id);
      } catch (Exception ignored) {
      }
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception ignored) {
      }
    }
  }

  boolean same(String a, String b) {
    // Case-insensitive; a null on either side never matches, not even two nulls.
    return a != null && b != null && a.toLowerCase().equals(b.toLowerCase());
  }

  String read(String name) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, false);
      // Only record 1 is read, as write keeps the value there.
      if (rs.getNumRecords() < 1) return null;
      return Tics.decode(rs.getRecord(1));
    } catch (Exception e) {
      return null;
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception ignored) {
      }
    }
  }

  void write(String name, String value) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, true);
      byte[] data = Tics.utf8(value);
      // A new store gets the value as its first record; later writes overwrite record 1.
      if (rs.getNumRecords() < 1) rs.addRecord(data, 0, data.length);
      else rs.setRecord(1, data, 0, data.length);
    } catch (Exception ignored) {
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception ignored) {
      }
    }
  }

  void delete(String name) {
    try {
      // Failures, such as a missing store, are ignored.
      RecordStore.deleteRecordStore(name);
    } catch (Exception ignored) {
    }
  }
}
