/*
 * Registers Guice bindings for the Java configuration layer: the meta-type cache provider
 * interface is bound directly to an implementation class, while the Java configuration and class
 * loader holder are each created through a dedicated provider class.
 */
package ch.veltavan.ivy.java.restricted.di;

import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.internal.cache.MetaTypeClassToNameCacheProvider;
import ch.veltavan.ivy.java.internal.di.ClassLoaderHolderProvider;
import ch.veltavan.ivy.java.internal.di.JavaConfigurationProvider;
import ch.veltavan.ivy.scripting.objects.restricted.cache.IMetaTypeNameToClassCacheProvider;

import com.google.inject.AbstractModule;

public final class JavaConfigurationModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bind(IMetaTypeNameToClassCacheProvider.class).to(MetaTypeClassToNameCacheProvider.class);
    bind(IJavaConfiguration.class).toProvider(JavaConfigurationProvider.class);
    bind(IClassLoaderHolder.class).toProvider(ClassLoaderHolderProvider.class);
  }
}
