/*
 * Delegates creation of a persistence context to one registered factory extension, unless the
 * hook's static switch disables the lookup.
 */
package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

public interface PersistenceContextFactory
{
  public IPersistenceContext create(IProcessModelVersion pmv);
  
  public static IPersistenceContext of(IProcessModelVersion pmv)
  {
    boolean disabled = PersistenceContextFactoryHook.DISABLED;
    if (disabled)
    {
      return null;
    }
    
    // findAny picks an unspecified factory if several are registered; with none registered,
    // orElseThrow throws NoSuchElementException.
    return IIvyExtensionPointManager.instance().getExtensions(PersistenceContextFactory.class)
            .stream()
            .findAny()
            .map(factory -> factory.create(pmv))
            .orElseThrow();
  }
}
