/*
 * Lists the content locales available to a security context by merging the locales of every CMS
 * the manager returns for it.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.language.LanguageProvider;
import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

@Singleton
public class CmsLanguageProvider implements LanguageProvider {

  private final ContentManagementManager manager;

  @Inject
  public CmsLanguageProvider(ContentManagementManager manager) {
    this.manager = manager;
  }

  @Override
  public Set<Locale> locales(ISecurityContext securityContext) {
    // Collecting into a set drops duplicates, so a locale defined in several CMSs is reported
    // once, in no particular order.
    return manager.allOf(securityContext).stream()
            .flatMap(cms -> cms.locales().stream())
            .collect(Collectors.toSet());
  }

}
