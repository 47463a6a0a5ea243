package androidx.collection;

/** Stand-in for androidx.collection's ArrayMap, used as a cache by androidx.versionedparcelable. */
public class ArrayMap<K, V> extends java.util.HashMap<K, V> {
  public ArrayMap() {
  }
}
