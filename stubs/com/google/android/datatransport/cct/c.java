package com.google.android.datatransport.cct;

/** Stand-in for the datatransport backend's retry policy: follow the redirect a response names. */
public class c implements com.google.android.datatransport.runtime.retries.a<d.a, d.b> {
  @Override
  public d.a a(d.a input, d.b result) {
    return result.b == null ? null : new d.a(result.b, input.b, input.c);
  }
}
