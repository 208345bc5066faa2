/*
 * Guice provider that picks the BusinessDataPersistence implementation from the registered
 * extensions, preferring contributed ones over ElasticSystemDbPersistence when several exist.
 */
package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.ivy.business.data.store.internal.db.ElasticSystemDbPersistence;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import com.google.inject.Provider;

import java.util.List;

import javax.inject.Inject;

public class BusinessDataPersistenceProvider implements Provider<BusinessDataPersistence>
{
  @Inject
  private IIvyExtensionPointManager extensionPointManager;

  @Override
  public BusinessDataPersistence get()
  {
    var extensions = extensionPointManager.getExtensionsSilent(BusinessDataPersistence.class);
    // A single extension is returned as is, even if it is the ElasticSystemDbPersistence one; an
    // empty list makes get(0) throw IndexOutOfBoundsException.
    if (extensions.size() > 1)
    {
      removeDefaultImplementation(extensions);
    }
    return extensions.get(0);
  }

  private static void removeDefaultImplementation(List<BusinessDataPersistence> extensions)
  {
    var it = extensions.iterator();
    while (it.hasNext())
    {
      var extension = it.next();
      if (extension instanceof ElasticSystemDbPersistence)
      {
        it.remove();
      }
    }
  }

}
