/*
 * Helpers that filter EMF objects by type and match references to elements by their id.
 */
package ch.veltavan.ivy.bpmn2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

@SuppressWarnings("restriction")
public class EmfUtil
{
  /**
   * Matches on the runtime class, so subclasses and implementation classes of the requested type
   * are included. Input order is kept, and no match gives an empty list.
   */
  @SuppressWarnings("unchecked")
  public static <T extends EObject> List<T> findElementsByType(Collection<? extends EObject> elements, Class<T> type)
  {
    List<T> matches = new ArrayList<>();
    for (Object element : elements)
    {
      if (type.isAssignableFrom(element.getClass()))
      {
        T match = (T) element;
        matches.add(match);
      }
    }
    return matches;
  }

  /**
   * Resolves a proxy by comparing its URI fragment with each element's EMF id. It returns the
   * first match or null, and rejects a non-proxy with IllegalArgumentException.
   */
  public static <T extends EObject> T resolveFromCollection(Collection<T> elements, EObject proxy)
  {
    if (!proxy.eIsProxy())
    {
      throw new IllegalArgumentException("Given eObject is not a proxy.");
    }
    String proxyTargetId = EcoreUtil.getURI(proxy).fragment();
    for (T element : elements)
    {
      String id = EcoreUtil.getID(element);
      if (proxyTargetId.equals(id))
      {
        return element;
      }
    }
    return null;
  }

  /**
   * A null proxy never matches. Otherwise the proxy's URI fragment must equal the instance id,
   * compared in a null-safe way.
   */
  public static boolean isMatchingProxy(EObject proxy, EObject instance)
  {
    if (proxy == null)
    {
      return false;
    }
    String proxyTargetId = EcoreUtil.getURI(proxy).fragment();
    String instanceId = EcoreUtil.getID(instance);
    return StringUtils.equals(proxyTargetId, instanceId);
  }
}
