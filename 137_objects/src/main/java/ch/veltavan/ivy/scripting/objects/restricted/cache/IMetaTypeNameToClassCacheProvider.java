/*
 * Supplies the type-name-to-class cache for a class loader. Guice binds it to
 * DefaultMetaTypeNameToClassCacheProvider unless configured otherwise.
 */
package ch.veltavan.ivy.scripting.objects.restricted.cache;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultMetaTypeNameToClassCacheProvider.class)
public interface IMetaTypeNameToClassCacheProvider {

  MetaTypeNameToClassCache getCacheFor(ClassLoader classLoader);

}
