/*
 * Supplies the locales available to a security context by gathering those of every content
 * management system the manager returns for it.
 */
package ch.veltavan.ivy.cm.exec;

import ch.veltavan.ivy.language.LanguageProvider;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CmsLanguageProvider implements LanguageProvider {

  private final ContentManagementManager manager;

  @Inject
  public CmsLanguageProvider(ContentManagementManager manager) {
    this.manager = manager;
  }

  @Override
  public Set<Locale> locales(ISecurityContext securityContext) {
    // Collecting into a set drops locales shared by several systems.
    return manager.allOf(securityContext).stream()
        .flatMap(cms -> cms.locales().stream())
        .collect(Collectors.toSet());
  }

}
