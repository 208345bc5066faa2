/*
 * Abstracts the HTTP client the DeepL service uses: current() delegates to DeepLClientImpl, and
 * request() starts a chain of path segments that ends in get or post.
 */
package ch.veltavan.ivy.translation.service.deepl.client;

import ch.veltavan.ivy.translation.service.deepl.client.impl.DeepLClientImpl;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

public interface DeepLClient {

  DeepLRequest request();

  static DeepLClient current() {
    return DeepLClientImpl.current();
  }

  public interface DeepLRequest {

    DeepLRequest path(String segment);

    Response get();

    Response post(Entity<?> entity);
  }
}
