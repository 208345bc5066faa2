/*
 * Caches, per process model version, two VariableContextIvyClass instances built over
 * IGlobalVariableContext and VariablesImpl, created on first request. refreshVariables asks the
 * cached classes that are IvyClass instances to rebuild from their Java class.
 * clearPersistenceIvyClassesOfDeletedPmvs drops entries whose version is no longer ready, so a
 * later request builds fresh classes.
 */
package ch.veltavan.ivy.vars.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.impl.IvyClass;
import ch.veltavan.ivy.vars.restricted.VariablesImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("restriction")
public class VariableIvyScriptClassProvider implements IProjectIvyScriptClassProvider
{
  private final ConcurrentHashMap<IProcessModelVersion, Collection<IProjectSpecificIvyClass<?>>> variablesCache = new ConcurrentHashMap<>();

  @Override
  public Collection<IProjectSpecificIvyClass<?>> provideProjectIvyClasses(IIvyScriptClassRepository classRepository,
          IIvyScriptProjectClassLoaderHolder classLoaderHolder)
  {
    var pmv = IProcessModelVersionInternal.of(classLoaderHolder.project());
    return getVariables(pmv, classRepository);
  }

  private Collection<IProjectSpecificIvyClass<?>> getVariables(IProcessModelVersion pmv,
          IIvyScriptClassRepository classRepository)
  {
    var variables = variablesCache.get(pmv);
    if (variables == null)
    {
      variables = new ArrayList<>(2);
      variables.add(new VariableContextIvyClass<>(IGlobalVariableContext.class, pmv, classRepository));
      variables.add(new VariableContextIvyClass<>(VariablesImpl.class, pmv, classRepository));

      // Two threads may build lists for the same version at once; putIfAbsent keeps the first
      // stored list and the loser returns that one, so every caller shares the same instances.
      var previousValue = variablesCache.putIfAbsent(pmv, variables);
      if (previousValue != null)
      {
        variables = previousValue;
      }
    }
    return variables;
  }

  public void refreshVariables(IProcessModelVersion pmv)
  {
    var persistenceClasses = this.variablesCache.get(pmv);
    if (persistenceClasses != null)
    {
      for (IProjectSpecificIvyClass<?> ivyClass : persistenceClasses)
      {
        if (ivyClass instanceof IvyClass)
        {
          ((IvyClass) ivyClass).refresh(ivyClass.getJavaClass());
        }
      }
    }
  }

  public void clearPersistenceIvyClassesOfDeletedPmvs()
  {
    // Removing during iteration is allowed because ConcurrentHashMap key set iterators are weakly
    // consistent and do not throw on concurrent change.
    for (IProcessModelVersion pmv : this.variablesCache.keySet())
    {
      // The cast holds for keys put here, since getVariables receives versions from
      // IProcessModelVersionInternal.of.
      if (!((IProcessModelVersionInternal)pmv).isReady())
      {
        this.variablesCache.remove(pmv);
      }
    }
  }
}
