/*
 * Singleton from the global injector that creates a new LanguageConfigurator or LanguageRepository
 * bound to the given security context on each call.
 */
package ch.veltavan.ivy.language;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.inject.Singleton;

/**
 * Create language helper classes
 */
@Singleton
public class LanguageManager
{
  public LanguageConfigurator configurator(ISecurityContext securityContext)
  {
    return new LanguageConfigurator(securityContext);
  }

  public LanguageRepository languages(ISecurityContext securityContext)
  {
    return new LanguageRepository(securityContext);
  }

  public static LanguageManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(LanguageManager.class);
  }
}
