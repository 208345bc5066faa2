/*
 * Fetches objects bound to the process-model-version scope from DiCore, either for one version or
 * for every version it requires.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;

import java.util.LinkedHashSet;
import java.util.Set;

public class ProcessModelVersionScopeUtil
{
  public static <T> Set<T> getAllRequiredScopeObjects(IProcessModelVersion pmv, Class<T> clazz)
  {
    // A LinkedHashSet keeps the order in which the required versions are listed and keeps only one
    // of any equal instances.
    Set<T> requiredObjects = new LinkedHashSet<T>();
    for (IProcessModelVersion requiredPmv : pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED))
    {
      requiredObjects.add(getScopedObject(requiredPmv, clazz));
    }
    return requiredObjects;
  }

  public static <T> T getScopedObject(IProcessModelVersion pmv, Class<T> clazz)
  {
    return DiCore.getScopeEnvironment(ProcessModelVersionScoped.class, pmv).getScopeInstance(clazz);
  }
}
