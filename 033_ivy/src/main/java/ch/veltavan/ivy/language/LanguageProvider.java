/*
 * Service, looked up through the global injector, that supplies the content locales of a security
 * context; LanguageRepository.allContent de-duplicates and sorts its result.
 */
package ch.veltavan.ivy.language;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Locale;
import java.util.Set;

/** Provides the content locales of a security context */
public interface LanguageProvider {

  Set<Locale> locales(ISecurityContext securityContext);

  static LanguageProvider instance() {
    return DiCore.getGlobalInjector().getInstance(LanguageProvider.class);
  }
}
