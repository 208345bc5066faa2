package ch.veltavan.ivy.language;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Locale;
import java.util.Set;

/**
 * Source of the content locales of a security context
 */
public interface LanguageProvider
{
  /**
   * allContent removes duplicates and ROOT from this result and sorts it.
   */
  Set<Locale> locales(ISecurityContext securityContext);

  static LanguageProvider instance()
  {
    return DiCore.getGlobalInjector().getInstance(LanguageProvider.class);
  }

}
