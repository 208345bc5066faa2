/*
 * Lets the Eclipse adapter mechanism turn an Application into its ISecurityContext. Any other
 * adaptable object or adapter type yields null.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.adapter.AdapterException;

import org.eclipse.core.runtime.IAdapterFactory;

class SecurityContextAdapterFactory implements IAdapterFactory
{

  public Object getAdapter(final Object adaptableObject, final Class adapterType)
  {
    if (ISecurityContext.class.equals(adapterType) && adaptableObject instanceof Application)
    {
      try
      {
        return ((Application)adaptableObject).getSecurityContext();
      }
      catch (PersistencyException ex)
      {
        // A persistence failure cannot pass through getAdapter's signature, so it is rethrown
        // wrapped in an unchecked AdapterException.
        throw new AdapterException(ex);
      }
    }
    return null;
  }

  public Class<?>[] getAdapterList()
  {
    return new Class[]{ISecurityContext.class};
  }

}
