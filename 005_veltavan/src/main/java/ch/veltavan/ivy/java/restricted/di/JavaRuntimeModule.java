/*
 * Guice module that wires the Java runtime services. The meta type name-to-class cache provider is
 * bound to its class-loader-aware implementation. The script class repository and the script
 * engine are bound to providers that derive them from the current project.
 */
package ch.veltavan.ivy.java.restricted.di;

import ch.veltavan.ivy.java.internal.cache.MetaTypeClassToNameCacheProvider;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.restricted.cache.IMetaTypeNameToClassCacheProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.AbstractModule;

public final class JavaRuntimeModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bind(IMetaTypeNameToClassCacheProvider.class).to(MetaTypeClassToNameCacheProvider.class);
    bind(IIvyScriptClassRepository.class).toProvider(IvyScriptClassRepositoryProvider.class);
    bind(IIvyScriptEngine.class).toProvider(IvyScriptEngineProvider.class);
  }
}
