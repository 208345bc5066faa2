/*
 * Runs the HTTP GET requests for the converter with Apache HttpClient. Each request builds a fresh
 * client that sends the locale's language, uses a cookie store shared per locale, and will not
 * follow a redirect whose query holds "endedTaskId=". downloadAsByteArray turns a 302 left
 * unfollowed into an empty, redirected result, and downloadAsString re-decodes bytes with the
 * page's declared encoding. All requests from all instances run one at a time under a static lock.
 */
package ch.veltavan.ivy.system.email.internal.convert;

import ch.veltavan.log.Logger;
import ch.veltavan.text.html.HtmlEncodingDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

class HttpDownloader {

  private final URI requestedUri;
  private final Locale requestedLocale;
  /**
   * Static, so the cookies of each locale persist for the life of the class across converters.
   * Access goes through synchronized blocks on the map itself.
   */
  static final Map<Locale, CookieStore> cookieStores = new HashMap<>();
  /**
   * Held while a request executes and its response is handled, so at most one download runs at a
   * time in the process.
   */
  private static final Object wait4ResponseLock = new Object();
  private static final DoNotRedirectToDefaultEndPageStrategy REDIRECT_STRATEGY = new DoNotRedirectToDefaultEndPageStrategy();

  HttpDownloader(URI requestedUri, Locale requestedLocale) {
    this.requestedUri = requestedUri;
    this.requestedLocale = requestedLocale;
  }

  StringResult downloadAsString() throws IOException {
    ByteResult result = downloadAsByteArray();
    byte[] byteContent = result.content;
    // The bytes are first decoded as UTF-8 only to find a declared charset. If one is found, for
    // example ISO-8859-1, the same bytes are decoded again with it.
    String content = new String(byteContent, "utf-8");
    String encoding = HtmlEncodingDecoder.getEncoding(content);
    if (encoding != null) {
      content = new String(byteContent, encoding);
    }
    return new StringResult(content, result.wasRedirected);
  }

  ByteResult downloadAsByteArray() throws IOException {
    return executeRequest(new ResponseHandler<>() {
      @Override
      public ByteResult handleResponse(HttpResponse response) throws IOException {
        // a not followed redirect yields an empty, redirected result
        if (response.getStatusLine().getStatusCode() == 302) {
          return new ByteResult(ArrayUtils.EMPTY_BYTE_ARRAY, true);
        }
        // Only 302 yields an empty result. Any other final status apart from 200 throws, including
        // other redirect codes that were not followed.
        checkResponseOk(response);
        try (InputStream in = response.getEntity().getContent()) {
          return new ByteResult(IOUtils.toByteArray(in), false);
        }
      }
    });
  }

  /**
   * Unlike downloadAsByteArray, there is no 302 case here, so a redirect that is not followed
   * throws IOException. An existing destination file is overwritten.
   */
  void downloadToFile(File destination) throws IOException {
    executeRequest(new ResponseHandler<Void>() {
      @Override
      public Void handleResponse(HttpResponse response) throws IOException {
        checkResponseOk(response);
        try (InputStream in = response.getEntity().getContent();
                OutputStream fos = Files.newOutputStream(destination.toPath())) {
          IOUtils.copy(in, fos);
          return null;
        }
      }
    });
  }

  @SuppressWarnings("deprecation")
  private <T> T executeRequest(ResponseHandler<T> handler) throws IOException {
    HttpGet httpget = new HttpGet(requestedUri);
    // Only the language part is sent, so Locale.GERMANY produces "de".
    httpget.addHeader("Accept-Language", requestedLocale.getLanguage());
    // A new client is built and closed for each request, while cookies persist through the shared
    // per-locale store.
    try (CloseableHttpClient httpClient = HttpClientBuilder.create().
            setDefaultCookieStore(getCookieStore()).
            setRedirectStrategy(REDIRECT_STRATEGY).
            build()) {
      synchronized (wait4ResponseLock) {
        // The handler reads the whole body inside the lock, before the client is closed.
        return httpClient.execute(httpget, handler);
      }
    }
  }

  private CookieStore getCookieStore() {
    // The store is created on first use for a locale, under the map's lock, so concurrent callers
    // get the same instance.
    synchronized (cookieStores) {
      CookieStore cookieStore = cookieStores.get(requestedLocale);
      if (cookieStore == null) {
        cookieStore = new IgnoreSecureCookieStore();
        cookieStores.put(requestedLocale, cookieStore);
      }
      return cookieStore;
    }
  }

  private void checkResponseOk(HttpResponse response) throws IOException {
    // Only 200 counts as success; a 204, for example, also throws.
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new IOException(new StringBuilder("Request URI: ").append(requestedUri).append(" Status Line: ").append(response.getStatusLine().toString()).toString());
    }
  }

  private static class DoNotRedirectToDefaultEndPageStrategy implements RedirectStrategy {

    private DefaultRedirectStrategy defaultStrategy = new DefaultRedirectStrategy();
    
    private static final Logger LOGGER = Logger.getPackageLogger(DoNotRedirectToDefaultEndPageStrategy.class);

    /**
     * Returns false when the default strategy sees no redirect. It returns true when there is no
     * location header or it cannot be parsed, and otherwise follows unless the target is the
     * ended-task page. For example, a Location of "/p?endedTaskId=5" is not followed, so the
     * handler receives the 302 itself.
     */
    @Override
    public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
      try {
        boolean isRedirect = defaultStrategy.isRedirected(request, response, context);
        if (!isRedirect) {
          return false;
        }
        Header locationHeader = response.getFirstHeader("location");
        if (locationHeader == null) {
          return true;
        }
        URI redirectUri = new URI(locationHeader.getValue());
        return !isUriOfDefaultEndPage(redirectUri);
      } catch (URISyntaxException ex) {
        LOGGER.warn("Error during parsing of http header location in redirect response", ex);
        return true;
      }
    }
    
    private static boolean isUriOfDefaultEndPage(URI uri) {
      // StringUtils.contains is null-safe, so a location without a query is always followed.
      return StringUtils.contains(uri.getQuery(), "endedTaskId=");
    }

    @Override
    public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
      // Building the follow-up request is left entirely to the default strategy.
      return defaultStrategy.getRedirect(request, response, context);
    }
  }

  static final class StringResult {
    private final String content;
    private final boolean wasRedirected;

    StringResult(String content, boolean wasRedirected) {
      this.content = content;
      this.wasRedirected = wasRedirected;
    }

    public String content() {
      return this.content;
    }

    public boolean wasRedirected() {
      return wasRedirected;
    }
  }

  static final class ByteResult {
    private final byte[] content;
    private final boolean wasRedirected;

    private ByteResult(byte[] content, boolean wasRedirected) {
      this.content = content;
      this.wasRedirected = wasRedirected;
    }

    public byte[] content() {
      return this.content;
    }

    public boolean wasRedirected() {
      return wasRedirected;
    }
  }
}
