/*
 * Holds one non-null encoding name, and equality, hashing and the text form all follow from that
 * name alone, so two instances with equal names can stand in for each other.
 */
package com.google.android.datatransport;

/** Wraps a content encoding. */
public final class Encoding {

  public final String name;

  public Encoding(String name) {
    if (name == null) {
      throw new NullPointerException("name is null");
    }
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Encoding)) {
      return false;
    }
    Encoding other = (Encoding) o;
    return name.equals(other.name);
  }

  @Override
  public int hashCode() {
    // The hash is the seed 1000003 XORed with the name's hash, so equal names give equal hashes,
    // as equals requires.
    int h = 1000003;
    h ^= name.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Encoding{" + "name=\"" + name + "\"" + "}";
  }
}
