/*
 * Keeps one DeepL HTTP client per security context, built from that context's "DeepL" translation
 * service configuration, and hands out request builders bound to the configured endpoint.
 * current() looks up or creates the client; a change to the Endpoint or ApiKey setting drops the
 * cached client, closes it and calls unbindAll on the config, so the next current() builds a fresh
 * one.
 */
package ch.veltavan.ivy.translation.service.deepl.client.impl;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.translation.service.deepl.client.DeepLClient;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class DeepLClientImpl implements DeepLClient {

  /**
   * computeIfAbsent on a ConcurrentHashMap runs the factory at most once per security context,
   * even under concurrent calls.
   */
  private static final Map<ISecurityContext, DeepLClient> CLIENT_CACHE = new ConcurrentHashMap<>();

  private final Client client;
  private final String endpoint;

  private DeepLClientImpl(Client client, String endpoint) {
    this.client = client;
    this.endpoint = endpoint;
  }

  public static DeepLClient current() {
    return CLIENT_CACHE.computeIfAbsent(ISecurityContext.current(), securityContext -> {
      var config = TranslationServiceConfig.of(securityContext, "DeepL");
      // Shared by both listeners and ignores the changed value. Removing the entry first makes the
      // next current() rebuild with the new settings.
      Consumer<String> invalidateClient = value -> {
        DeepLClient removed = CLIENT_CACHE.remove(securityContext);
        if (removed instanceof DeepLClientImpl) {
          ((DeepLClientImpl) removed).client.close();
        }
        config.unbindAll();
      };
      config.registerConfigChangeListener("Endpoint", invalidateClient);
      config.registerConfigChangeListener("ApiKey", invalidateClient);
      // The client is created only after both listeners are registered.
      return new DeepLClientImpl(JerseyClientFactory.create(config.apiKey()), config.endpoint());
    });
  }

  @Override
  public DeepLRequest request() {
    return new DeepLRequestImpl(endpoint);
  }

  /**
   * A non-static inner class, so every request uses the outer client; each one starts at the
   * endpoint.
   */
  public final class DeepLRequestImpl implements DeepLRequest {
    private WebTarget target;

    private DeepLRequestImpl(String url) {
      this.target = client.target(url);
    }

    @Override
    public DeepLRequest path(String path) {
      this.target = this.target.path(path);
      return this;
    }

    @Override
    public Response get() {
      return this.target.request().get();
    }

    @Override
    public Response post(Entity<?> entity) {
      return this.target.request().post(entity);
    }
  }
}
