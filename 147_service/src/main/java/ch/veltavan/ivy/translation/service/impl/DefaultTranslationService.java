/*
 * Resolves the default translation service. The default id is read for the current security
 * context, falling back to the context named "default", and is then matched by id against the
 * registered services.
 */
package ch.veltavan.ivy.translation.service.impl;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.translation.service.TranslationService;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceConfig;

public interface DefaultTranslationService {

  static boolean enabled() {
    return TranslationServiceConfig.defaultTranslationServiceId().isPresent();
  }

  /**
   * Throws IllegalStateException when neither context configures an id, or when the configured id
   * matches no registered service.
   */
  static TranslationService current() {
    return TranslationServiceConfig.defaultTranslationServiceId()
            .map(DefaultTranslationService::findTranslationService)
            .orElseThrow(() -> new IllegalStateException("Default Translation Service not defined for Security Context '"
                    + ISecurityContext.current().getName() + "' or for the default Security Context 'default'."));
  }

  private static TranslationService findTranslationService(String serviceId) {
    return TranslationService.find(serviceId)
            .orElseThrow(() -> new IllegalStateException("Default Translation Service '" + serviceId + "' not found"));
  }
}
