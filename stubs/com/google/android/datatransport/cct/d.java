package com.google.android.datatransport.cct;

import java.net.URL;

/** Stand-in for the datatransport backend's request and response holders. */
public class d {
  /** A request: its URL, its body and its API key. */
  public static final class a {
    public final URL a;
    public final Object b;
    public final String c;

    public a(URL url, Object body, String apiKey) {
      this.a = url;
      this.b = body;
      this.c = apiKey;
    }
  }

  /** A response: its redirect URL, or null. */
  public static final class b {
    public final URL b;

    public b(URL redirect) {
      this.b = redirect;
    }
  }
}
