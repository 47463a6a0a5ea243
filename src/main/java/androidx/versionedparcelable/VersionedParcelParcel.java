package androidx.versionedparcelable;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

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
public class VersionedParcelParcel extends VersionedParcel {
    /**
     * Parcel shared with every sub-reader made by createSubParcel(). Its data position is moved
     * back and forth by both reading and writing.
     */
    public final Parcel mParcel;
    /**
     * End of this reader's range. Field headers are scanned only while mNextRead is below it.
     */
    public final int mEnd;
    public final int mOffset;
    public final SparseIntArray mPositionLookup = new SparseIntArray();
    /**
     * Id of the field being written, or -1 when none is open. closeField() patches the size only
     * for ids 0 and above.
     */
    public int mCurrentField = -1;
    /**
     * Offset of the next unscanned field header. It only moves forward, by each field's stored
     * size.
     */
    public int mNextRead = 0;
    public final String mPrefix;
    /**
     * Id from the last header read, or -1 before any header has been read.
     */
    public int mFieldId = -1;

    /**
     * Covers the parcel from its current position to the end of its data, with an empty prefix and
     * new caches.
     */
    public VersionedParcelParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    public VersionedParcelParcel(Parcel p, int start, int end, String prefix,
            ArrayMap<String, Method> readCache,
            ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> creatorCache) {
        super(readCache, writeCache, creatorCache);
        this.mParcel = p;
        this.mOffset = start;
        this.mEnd = end;
        this.mNextRead = start;
        this.mPrefix = prefix;
    }

    @Override
    public VersionedParcel createSubParcel() {
        // If no header has been scanned yet, the child reaches to this reader's end. Otherwise
        // mNextRead already points past the current field, so the child stops at the next field's
        // header.
        // The caches are shared, and the prefix grows by two spaces.
        return new VersionedParcelParcel(mParcel, mParcel.dataPosition(),
                mNextRead == mOffset ? mEnd : mNextRead, mPrefix + "  ", mReadCache, mWriteCache,
                mParcelizerCache);
    }

    @Override
    public boolean readField(int fieldId) {
        while (mNextRead < mEnd) {
            if (mFieldId == fieldId) return true;
            if (String.valueOf(mFieldId).compareTo(String.valueOf(fieldId)) > 0) return false;
            // Each header is read at mNextRead itself, so the parcel is left just after the id, at
            // the start of that field's data.
            mParcel.setDataPosition(mNextRead);
            int size = mParcel.readInt();
            mFieldId = mParcel.readInt();
            // The stored size counts the two header ints as well as the data. Example: a header at
            // offset 100 with 12 data bytes stores 20, so the next header is at 120.
            mNextRead += size;
        }
        return mFieldId == fieldId;
    }

    @Override
    public void setOutputField(int fieldId) {
        // Closes the previous field first, so its size is written before a new header begins.
        closeField();
        mCurrentField = fieldId;
        // Keeps where the placeholder size sits, so closeField() can go back and fill it in.
        mPositionLookup.put(mCurrentField, mParcel.dataPosition());
        mParcel.writeInt(0);  // Leave room for the field size
        mParcel.writeInt(fieldId);
    }

    @Override
    public void closeField() {
        int openId = mCurrentField;
        if (openId >= 0) {
            int sizePosition = mPositionLookup.get(openId);
            int endPosition = mParcel.dataPosition();
            mParcel.setDataPosition(sizePosition);
            // The size is measured from the size int itself, so it includes the 8 header bytes.
            mParcel.writeInt(endPosition - sizePosition);  // Write the field size
            // Goes back to the end so the next write follows this field.
            mParcel.setDataPosition(endPosition);
        }
    }
}
