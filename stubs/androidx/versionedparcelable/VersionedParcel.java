package androidx.versionedparcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Stand-in for the base of androidx.versionedparcelable's field reader/writer
 * {@link VersionedParcelParcel}.
 */
public abstract class VersionedParcel {
  public final ArrayMap<String, Method> mReadCache;
  public final ArrayMap<String, Method> mWriteCache;
  public final ArrayMap<String, Class> mParcelizerCache;

  public VersionedParcel(ArrayMap<String, Method> readCache,
      ArrayMap<String, Method> writeCache,
      ArrayMap<String, Class> parcelizerCache) {
    this.mReadCache = readCache;
    this.mWriteCache = writeCache;
    this.mParcelizerCache = parcelizerCache;
  }

  /** A reader over the current field. */
  public abstract VersionedParcel createSubParcel();

  /** Moves to the field with this id; false when there is none. */
  public abstract boolean readField(int fieldId);

  /** Starts writing the field with this id. */
  public abstract void setOutputField(int fieldId);

  /** Closes the field being written. */
  public abstract void closeField();
}
