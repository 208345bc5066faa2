/*
 * Guice module binding the language provider and localized text resolver factory interfaces to
 * this package's CMS implementations.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolverFactory;
import ch.veltavan.ivy.language.LanguageProvider;

import com.google.inject.AbstractModule;

public class ContentManagementModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(LanguageProvider.class).to(CmsLanguageProvider.class);
    bind(ILocalizedTextResolverFactory.class).to(LocalizedTextResolverFactory.class);
  }

}
