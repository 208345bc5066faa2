/*
 * Guice module that installs the application configuration and content management modules and
 * binds the IvyScript class repository, the IvyScript engine and the class loaders to their
 * providers.
 */
package ch.veltavan.ivy.scripting.dataclass.impl;

import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.application.internal.di.ApplicationConfigurationModule;
import ch.veltavan.ivy.cm.exec.internal.ContentManagementModule;
import ch.veltavan.ivy.java.restricted.IvyProjectClassLoaderProvider;
import ch.veltavan.ivy.scripting.dataclass.internal.di.IvyCaseProjectClassLoaderProvider;
import ch.veltavan.ivy.scripting.dataclass.internal.di.IvyScriptClassRepositoryProvider;
import ch.veltavan.ivy.scripting.dataclass.internal.di.IvyScriptEngineProvider;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.AbstractModule;

public class DataClassModule extends AbstractModule {
  @Override
  protected void configure() {
    install(new ApplicationConfigurationModule());
    install(new ContentManagementModule());

    bind(IIvyScriptClassRepository.class).toProvider(IvyScriptClassRepositoryProvider.class);
    bind(IIvyScriptEngine.class).toProvider(IvyScriptEngineProvider.class);

    // Two ClassLoader bindings coexist: an unannotated injection gets the project class loader
    // provider, and one annotated with FromCaseScope gets the case project class loader provider.
    bind(ClassLoader.class).toProvider(IvyProjectClassLoaderProvider.class);
    bind(ClassLoader.class).annotatedWith(FromCaseScope.class).toProvider(IvyCaseProjectClassLoaderProvider.class);
  }
}
