/*
 * Supplies IvyScript with two global-variable context classes, one for the IGlobalVariableContext
 * interface and one for the restricted GlobalVariableContext, for the process model version behind
 * a project class loader. The pair is built once per version and cached in a concurrent map.
 * refreshGlobalVariables asks the cached classes to refresh, and
 * clearPersistenceIvyClassesOfDeletedPmvs evicts the versions found deleted. All classes built
 * here share the one global variable manager given to the constructor.
 */
package ch.veltavan.ivy.globalvars.internal.scripting;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.globalvars.IGlobalVariableManager;
import ch.veltavan.ivy.globalvars.restricted.GlobalVariableContext;
import ch.veltavan.ivy.java.IIvyProjectClassLoader;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.impl.IvyClass;
import ch.veltavan.ivy.security.SecurityManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

public class GlobalVariableIvyScriptClassProvider implements IProjectIvyScriptClassProvider
{
  private IGlobalVariableManager projectGlobalVariableManager;
  /**
   * Keyed by process model version; an entry stays until its version is found deleted, and an
   * evicted version gets a new pair on its next request.
   */
  private ConcurrentHashMap<IProcessModelVersion, Collection<IProjectSpecificIvyClass<?>>> globalVariablesCache;
  
  public GlobalVariableIvyScriptClassProvider(IGlobalVariableManager _projectGlobalVariableManager)
  {
    globalVariablesCache = new ConcurrentHashMap<IProcessModelVersion, Collection<IProjectSpecificIvyClass<?>>>();
    projectGlobalVariableManager = _projectGlobalVariableManager;
  }
  
  /**
   * @see ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider#provideProjectIvyClasses(ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository, ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder)
   */
  @Override
  public Collection<IProjectSpecificIvyClass<?>> provideProjectIvyClasses(final IIvyScriptClassRepository classRepository,
          final IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    try
    {
      // The work runs as the system identity, and any failure inside, including the version
      // lookup, is rethrown wrapped in a RuntimeException.
      return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Collection<IProjectSpecificIvyClass<?>>>()
      {
        @Override
        public Collection<IProjectSpecificIvyClass<?>> call() throws Exception
        {
          ClassLoader classLoader = classLoaderHolder.getClassLoader();
          //application specific classes
          if (classLoader instanceof IIvyProjectClassLoader)
          {
            IIvyProjectClassLoader ivyProjectClassLoader = (IIvyProjectClassLoader) classLoader;
            IProject project = ivyProjectClassLoader.getProject();
            IProcessModelVersion pmv = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(project);
            return getGlobalVariables(pmv, classRepository);
          }
          // Any other class loader gets an empty, unmodifiable list, so no global-variable classes
          // are offered for it.
          return Collections.emptyList();
        }
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not provide the persistence ivy classes for the project", ex);
    }
  }
  
  private Collection<IProjectSpecificIvyClass<?>> getGlobalVariables(IProcessModelVersion pmv, IIvyScriptClassRepository classRepository)
  {
    Collection<IProjectSpecificIvyClass<?>> globalVariables = globalVariablesCache.get(pmv);
    // Two threads can both miss and both build a pair; putIfAbsent stores only the first, and the
    // other thread drops its own pair and returns the stored one, so every caller sees the same
    // instances.
    if (globalVariables == null)
    {
      // Capacity 2 fits the two context classes added next.
      globalVariables = new ArrayList<IProjectSpecificIvyClass<?>>(2);
      globalVariables.add(new GlobalVariableContextIvyClass<IGlobalVariableContext>(
              IGlobalVariableContext.class, projectGlobalVariableManager, pmv, classRepository));
      globalVariables.add(new GlobalVariableContextIvyClass<GlobalVariableContext>(
              GlobalVariableContext.class, projectGlobalVariableManager, pmv, classRepository));
      Collection<IProjectSpecificIvyClass<?>> previousValue = globalVariablesCache.putIfAbsent(pmv, globalVariables);
      if (previousValue != null)
      {
        globalVariables = previousValue;
      }
    }
    return globalVariables;
  }
  
  public void refreshGlobalVariables(IProcessModelVersion pmv)
  {
    // A version that was never requested has nothing cached, so there is nothing to refresh; its
    // classes are built new on first request.
    Collection<IProjectSpecificIvyClass<?>> persistenceClasses = globalVariablesCache.get(pmv);
    if (persistenceClasses == null)
    {
      return;
    }
    for (IProjectSpecificIvyClass<?> ivyClass : persistenceClasses)
    {
      // Only cached classes that are IvyClass instances are refreshed, each with its own Java
      // class; any others are skipped.
      if (ivyClass instanceof IvyClass<?>)
      {
        ((IvyClass<?>)ivyClass).refresh(ivyClass.getJavaClass());
      }
    }
  }
  
  public void clearPersistenceIvyClassesOfDeletedPmvs()
  {
    // The key set of a ConcurrentHashMap may be iterated while entries are removed, without a
    // ConcurrentModificationException.
    for (IProcessModelVersion pmv : globalVariablesCache.keySet())
    {
      if (isPmvDeleted(pmv))
      {
        globalVariablesCache.remove(pmv);
      }
    }
  }
  
  /**
   * Robust pmv deleted check
   * @param pmv
   * @return true if {@link IProcessModelVersion} is deleted or already removed from persistence,
   * false otherwise.
   */
  private boolean isPmvDeleted(IProcessModelVersion pmv)
  {
    try
    {
      // Any release state other than DELETED keeps the entry.
      if (pmv.getReleaseState() == ReleaseState.DELETED)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (PersistentObjectDeletedException ex)
    {
      return true;
    }
  }
}
