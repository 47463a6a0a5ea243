package androidx.versionedparcelable;

import java.lang.reflect.Method;

/** Stand-in for the base of androidx.versionedparcelable's field reader/writer {@link b}. */
public abstract class a {
  public final androidx.collection.a<String, Method> a;
  public final androidx.collection.a<String, Method> b;
  public final androidx.collection.a<String, Class> c;

  public a(androidx.collection.a<String, Method> readCache,
      androidx.collection.a<String, Method> writeCache,
      androidx.collection.a<String, Class> creatorCache) {
    this.a = readCache;
    this.b = writeCache;
    this.c = creatorCache;
  }

  /** A reader over the current field. */
  public abstract a b();

  /** Moves to the field with this id; false when there is none. */
  public abstract boolean a(int fieldId);

  /** Starts writing the field with this id. */
  public abstract void b(int fieldId);

  /** Closes the field being written. */
  public abstract void a();
}
