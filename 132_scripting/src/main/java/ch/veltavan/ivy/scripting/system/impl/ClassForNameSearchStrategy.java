/*
 * Defines three ways a repository resolves a class name. GLOBAL looks only in its own registry.
 * PARENT_FIRST asks the parent chain before its own registry. PROJECT does the same, then falls
 * back to the repositories of required projects. Each recursive step uses the visited repository's
 * own strategy, so one chain can mix strategies.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Different strategies how to search for the class with the given name
 */
enum ClassForNameSearchStrategy
{
  GLOBAL()
  {
    @Override
    public IIvyClass<?> find(IvyScriptClassRepository repository, String className)
    {
      return repository.classRegistry.getIvyClassForName(className);
    }
  },

  PARENT_FIRST()
  {
    @Override
    public IIvyClass<?> find(IvyScriptClassRepository repository, String className)
    {
      // The parent's own strategy decides how far up the search goes. With no parent, only the
      // local registry is consulted.
      IvyScriptClassRepository parentRepo = repository.parent;
      if (parentRepo != null)
      {
        IIvyClass<?> ivyClass = parentRepo.classNameSearchStrategy.find(parentRepo, className);
        if (ivyClass != null)
        {
          return ivyClass;
        }
      }
      return repository.classRegistry.getIvyClassForName(className);
    }
  },

  PROJECT()
  {
    @Override
    public IIvyClass<?> find(IvyScriptClassRepository repository, String className)
    {
      IvyScriptClassRepository parentRepo = repository.parent;
      if (parentRepo != null)
      {
        IIvyClass<?> ivyClass = parentRepo.classNameSearchStrategy.find(parentRepo, className);
        if (ivyClass != null)
        {
          return ivyClass;
        }
      }

      // This runs only when no parent supplied the class, and always before the local lookup.
      repository.checkDeprecatedClassLoader();

      IIvyClass<?> ivyClass  = repository.classRegistry.getIvyClassForName(className);
      if (ivyClass != null)
      {
        return ivyClass;
      }

      //search in all required projects
      for(IIvyScriptClassLoaderHolder holder : ((IIvyScriptProjectClassLoaderHolder)repository.getClassLoaderHolder()).getRequiredClassLoaderHolders())
      {
        // Required holders are tried in the order given, and the first hit wins. Each required
        // repository searches with its own strategy, which may in turn reach its own required
        // projects. The cast fails with ClassCastException if the manager returns another
        // repository type.
        IvyScriptClassRepository requiredRepository = (IvyScriptClassRepository) repository.manager.getClassRepositoryFor(holder);

        ivyClass = requiredRepository.classNameSearchStrategy.find(requiredRepository, className);
        if(ivyClass!=null)
        {
          return ivyClass;
        }
      }

      // Null means the name was found nowhere; the caller decides what to do with that.
      return null;
    }
  };

  abstract IIvyClass<?> find(IvyScriptClassRepository repository, String className);
}
