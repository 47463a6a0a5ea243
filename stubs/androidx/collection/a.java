package androidx.collection;

/** Stand-in for androidx.collection's ArrayMap, used as a cache by androidx.versionedparcelable. */
public class a<K, V> extends java.util.HashMap<K, V> {
  public a() {
  }
}
