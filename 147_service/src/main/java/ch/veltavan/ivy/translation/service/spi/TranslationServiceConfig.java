/*
 * Gives access to translation service configuration. Instances are created per security context
 * and service id. The static default lookup reads the DefaultInstance key under the security
 * system prefix, first for the current context and then for the context named "default".
 */
package ch.veltavan.ivy.translation.service.spi;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.translation.service.spi.impl.TranslationServiceConfigImpl;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface TranslationServiceConfig {

  String TRANSLATION_SERVICES = "TranslationService";
  String DEFAULT_INSTANCE = "DefaultInstance";
  String INSTANCES = "Instances";
  String ENDPOINT = "Endpoint";
  String API_KEY = "ApiKey";

  String endpoint();
  String apiKey();

  /**
   * @param name Argument name
   * @param type Return type
   * @return the configured value as the given type
   */
  <T> T get(String name, Class<T> type);

  void registerConfigChangeListener(String name, Consumer<String> callback);

  void unbindAll();

  static TranslationServiceConfig of(ISecurityContext securityContext, String serviceId) {
    return new TranslationServiceConfigImpl(securityContext, serviceId);
  }

  static Optional<String> defaultTranslationServiceId() {
    // The current context wins; the "default" context is read only when the current one has no
    // non-blank value.
    return id(ISecurityContext.current().getName()).or(() -> id("default"));
  }

  private static Optional<String> id(String securityContextName) {
    ConfigKey defaultTranslationServiceConfigKey = SecuritySystemConfig
            .prefix(securityContextName)
            .append(TranslationServiceConfig.TRANSLATION_SERVICES)
            .append(TranslationServiceConfig.DEFAULT_INSTANCE);

    // Blank values are filtered out, so an empty setting counts as unset and triggers the
    // fallback.
    return IConfiguration.instance().get(defaultTranslationServiceConfigKey).filter(Predicate.not(String::isBlank));
  }
}
