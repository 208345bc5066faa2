package ch.veltavan.ivy.cm.exec;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolverFactory;
import ch.veltavan.ivy.language.LanguageProvider;

import com.google.inject.AbstractModule;

/**
 * Telling the Guice framework which implementations to deliver for the CM.
 */
public class ContentManagementModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(ILocalizedTextResolverFactory.class).to(LocalizedTextResolverFactory.class);
    // CmsLanguageProvider is annotated as a singleton, so all LanguageProvider injections share
    // one instance.
    bind(LanguageProvider.class).to(CmsLanguageProvider.class);
  }
}
