package ch.veltavan.ivy.application.restricted.di;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Process Model Version Scope Utility
 * 
 * <p>
 * Utility class used in process model version scope.
 * </p>
 *
 */
public class ProcessModelVersionScopeUtil
{

  /**
   * <p>
   * Returns the scope objects of the requested type (<code>clazz</code>) for all process model versions
   * related to the given PMV as {@link ProcessModelVersionRelation#REQUIRED}.
   * </p>
   * 
   * @param pmv process model version
   * @param clazz type of requested scope object
   * @return set with all scope of objects of the same type
   */
  public static <T> Set<T> getAllRequiredScopeObjects(IProcessModelVersion pmv, Class<T> clazz)
  {
    // LinkedHashSet keeps the order of the related PMVs. It holds an instance only once when
    // several PMVs resolve to an equal scoped object.
    Set<T> requiredObjects = new LinkedHashSet<T>();
    
    for (IProcessModelVersion requiredPmv : pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED))
    {
      requiredObjects.add(getScopedObject(requiredPmv, clazz));
    }
    
    return requiredObjects;
  }

  /**
   * Returns a scoped object for a given class and a process model version
   * 
   * @param pmv
   *          process model version
   * @param clazz
   *          class to resolve
   * @return instance of {@code clazz} registered at requested pmv
   */
  public static <T> T getScopedObject(IProcessModelVersion pmv, Class<T> clazz)
  {
    // Each PMV has its own ProcessModelVersionScoped environment. The same pmv and class resolve
    // within that PMV's scope.
    return DiCore.getScopeEnvironment(ProcessModelVersionScoped.class, pmv).getScopeInstance(clazz);
  }  

}
