package com.google.android.datatransport.cct;

import com.google.android.datatransport.runtime.retries.RetryStrategy;

import java.net.URL;

/** Stand-in for the datatransport backend's request and response holders and its retry strategy. */
public class CctTransportBackend {
  /** A request: its URL, its body and its API key. */
  public static final class HttpRequest {
    public final URL url;
    public final Object requestBody;
    public final String apiKey;

    public HttpRequest(URL url, Object requestBody, String apiKey) {
      this.url = url;
      this.requestBody = requestBody;
      this.apiKey = apiKey;
    }
  }

  /** A response: its redirect URL, or null. */
  public static final class HttpResponse {
    public final URL redirectUrl;

    public HttpResponse(URL redirectUrl) {
      this.redirectUrl = redirectUrl;
    }
  }

  /** The retry strategy: follow the redirect a response names. */
  public static class RedirectStrategy implements RetryStrategy<HttpRequest, HttpResponse> {
    @Override
    public HttpRequest shouldRetry(HttpRequest input, HttpResponse result) {
      return result.redirectUrl == null
          ? null : new HttpRequest(result.redirectUrl, input.requestBody, input.apiKey);
    }
  }
}
