/*
 * Singleton that hands out a new LanguageConfigurator or LanguageRepository for the given security
 * context on every call; instance() looks it up in the global injector.
 */
package ch.veltavan.ivy.language;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.inject.Singleton;

@Singleton
public class LanguageManager {

  public LanguageConfigurator configurator(ISecurityContext securityContext) {
    return new LanguageConfigurator(securityContext);
  }
  
  public LanguageRepository languages(ISecurityContext securityContext) {
    return new LanguageRepository(securityContext);
  }

  public static LanguageManager instance() {
    return DiCore.getGlobalInjector().getInstance(LanguageManager.class);
  }
}
