/*
 * Holds eight device-description values, any of which may be null, and gives them value semantics.
 * equals, hashCode and toString all read the same eight fields in the same order, so two instances
 * with equal fields act as one key in hash-based collections.
 */
package com.google.android.datatransport.cct.internal;

/**
 * Android client info with value equality.
 */
public final class AutoValue_AndroidClientInfo extends AndroidClientInfo {
  /**
   * A boxed Integer, so the SDK version can be absent (null), unlike a plain int.
   */
  public final Integer sdkVersion;
  public final String model;
  public final String hardware;
  public final String device;
  public final String product;
  public final String osBuild;
  public final String manufacturer;
  public final String fingerprint;

  public AutoValue_AndroidClientInfo(
      Integer sdkVersion,
      String model,
      String hardware,
      String device,
      String product,
      String osBuild,
      String manufacturer,
      String fingerprint) {
    // Any field may be null; nothing is checked.
    this.sdkVersion = sdkVersion;
    this.model = model;
    this.hardware = hardware;
    this.device = device;
    this.product = product;
    this.osBuild = osBuild;
    this.manufacturer = manufacturer;
    this.fingerprint = fingerprint;
  }

  /**
   * All eight fields must match, and null is equal only to null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AndroidClientInfo)) {
      return false;
    }
    AutoValue_AndroidClientInfo other = (AutoValue_AndroidClientInfo) o;
    // Each field is compared null-aware, so two nulls match. The chain stops at the first
    // mismatch, so field order affects only speed, not the result.
    return (sdkVersion == null ? other.sdkVersion == null : sdkVersion.equals(other.sdkVersion))
        && (model == null ? other.model == null : model.equals(other.model))
        && (hardware == null ? other.hardware == null : hardware.equals(other.hardware))
        && (device == null ? other.device == null : device.equals(other.device))
        && (product == null ? other.product == null : product.equals(other.product))
        && (osBuild == null ? other.osBuild == null : osBuild.equals(other.osBuild))
        && (manufacturer == null ? other.manufacturer == null : manufacturer.equals(other.manufacturer))
        && (fingerprint == null ? other.fingerprint == null : fingerprint.equals(other.fingerprint));
  }

  @Override
  public int hashCode() {
    // Fields are folded in a fixed order: xor in the field's hash (0 for null), then multiply by
    // 1000003. Reordering the fields changes every hash. Int overflow simply wraps.
    int h = 1000003;
    // Each step depends only on that field's own hashCode, so instances that are equal by equals
    // also get equal hashes.
    h ^= sdkVersion == null ? 0 : sdkVersion.hashCode();
    h *= 1000003;
    h ^= model == null ? 0 : model.hashCode();
    h *= 1000003;
    h ^= hardware == null ? 0 : hardware.hashCode();
    h *= 1000003;
    h ^= device == null ? 0 : device.hashCode();
    h *= 1000003;
    h ^= product == null ? 0 : product.hashCode();
    h *= 1000003;
    h ^= osBuild == null ? 0 : osBuild.hashCode();
    h *= 1000003;
    h ^= manufacturer == null ? 0 : manufacturer.hashCode();
    h *= 1000003;
    h ^= fingerprint == null ? 0 : fingerprint.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // A null field prints as "null", so the output cannot tell a null field from the text "null".
    return "AndroidClientInfo{sdkVersion=" + sdkVersion
        + ", model=" + model
        + ", hardware=" + hardware
        + ", device=" + device
        + ", product=" + product
        + ", osBuild=" + osBuild
        + ", manufacturer=" + manufacturer
        + ", fingerprint=" + fingerprint
        + "}";
  }
}
