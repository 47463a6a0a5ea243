package androidx.versionedparcelable;

import android.os.Parcel;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

/**
 * Reads fields from a Parcel.  Fields must be read in the order they were written, and they must
 * be fully read before moving on to the next one.  For example, fields must only be read from
 * a subreader once, and read fully.
 *
 * Data is stored as follows:
 *   Field 1
 *       Int (field size)
 *       Int (field id)
 *       Data (field data, field size bytes)
 *   Field 2
 *       Int (field size)
 *       Int (field id)
 *       Data (field data, field size bytes)
 *   ...
 *   Field N
 *
 * The writer keeps track of the field size locations so we can go back and write it once the
 * data has been written and we know how big the field is.  When reading, we never jump back
 * so we just read the size and use it to determine where the next field starts.
 */
public class b extends a {
    /**
     * Parcel shared with every sub-reader made by b(). Its data position is moved back and forth
     * by both reading and writing.
     */
    public final Parcel e;
    /**
     * End of this reader's range. Field headers are scanned only while j is below it.
     */
    public final int g;
    public final int f;
    public final SparseIntArray d = new SparseIntArray();
    /**
     * Id of the field being written, or -1 when none is open. a() patches the size only for ids 0
     * and above.
     */
    public int i = -1;
    /**
     * Offset of the next unscanned field header. It only moves forward, by each field's stored
     * size.
     */
    public int j = 0;
    public final String h;
    /**
     * Id from the last header read, or -1 before any header has been read.
     */
    public int k = -1;

    /**
     * Covers the parcel from its current position to the end of its data, with an empty prefix and
     * new caches.
     */
    public b(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new androidx.collection.a<String, Method>(),
                new androidx.collection.a<String, Method>(),
                new androidx.collection.a<String, Class>());
    }

    public b(Parcel p, int start, int end, String prefix,
            androidx.collection.a<String, Method> readCache,
            androidx.collection.a<String, Method> writeCache,
            androidx.collection.a<String, Class> creatorCache) {
        super(readCache, writeCache, creatorCache);
        this.e = p;
        this.f = start;
        this.g = end;
        this.j = start;
        this.h = prefix;
    }

    @Override
    public a b() {
        // If no header has been scanned yet, the child reaches to this reader's end. Otherwise j
        // already points past the current field, so the child stops at the next field's header.
        // The caches are shared, and the prefix grows by two spaces.
        return new b(e, e.dataPosition(), j == f ? g :
                j, h + "  ", a, b, c);
    }

    @Override
    public boolean a(int fieldId) {
        while (j < g) {
            if (k == fieldId) return true;
            if (String.valueOf(k).compareTo(String.valueOf(fieldId)) > 0) return false;
            // Each header is read at j itself, so the parcel is left just after the id, at the
            // start of that field's data.
            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            // The stored size counts the two header ints as well as the data. Example: a header at
            // offset 100 with 12 data bytes stores 20, so the next header is at 120.
            j += size;
        }
        return k == fieldId;
    }

    @Override
    public void b(int fieldId) {
        // Closes the previous field first, so its size is written before a new header begins.
        a();
        i = fieldId;
        // Keeps where the placeholder size sits, so a() can go back and fill it in.
        d.put(i, e.dataPosition());
        e.writeInt(0);  // Leave room for the field size
        e.writeInt(fieldId);
    }

    @Override
    public void a() {
        int openId = i;
        if (openId >= 0) {
            int sizePosition = d.get(openId);
            int endPosition = e.dataPosition();
            e.setDataPosition(sizePosition);
            // The size is measured from the size int itself, so it includes the 8 header bytes.
            e.writeInt(endPosition - sizePosition);  // Write the field size
            // Goes back to the end so the next write follows this field.
            e.setDataPosition(endPosition);
        }
    }
}
