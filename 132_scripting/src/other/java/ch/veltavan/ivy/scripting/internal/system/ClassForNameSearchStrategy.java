package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Iterator;

/**
 * Strategy how to search for a given class name.
 */
enum ClassForNameSearchStrategy {

  /** Search for a class name only in the registry of the given repository */
  GLOBAL {
    @Override
    public IIvyClass<?> find(IvyScriptClassRepository repository, String className) {
      // Ignores parent and required repositories entirely; returns null when the name is not
      // registered here.
      return repository.classRegistry.getIvyClassForName(className);
    }
  },

  /**
   * Search for a class name in parent repository, if not defined, in our repository. Don't search in required
   * repositories
   */
  PARENT_FIRST {
    @Override
    public IIvyClass<?> find(IvyScriptClassRepository repository, String className) {
      IvyScriptClassRepository parentRepo = repository.parent;
      if (parentRepo != null) {
        // The parent searches with its own strategy, so its rules decide how far that search
        // reaches. The recursion ends at a repository with no parent.
        IIvyClass<?> ivyClass = parentRepo.classNameSearchStrategy.find(parentRepo, className);
        if (ivyClass != null) {
          return ivyClass;
        }
      }
      // Reached only when the parent chain finds nothing, so a parent class shadows a local class
      // of the same name.
      return repository.classRegistry.getIvyClassForName(className);
    }
  },

  /**
   * Search for a class name in parent repository, then in our repository and finally in the repositories of the
   * required projects
   */
  PROJECT {
    @Override
    public IIvyClass<?> find(IvyScriptClassRepository repository, String className) {
      IvyScriptClassRepository parentRepo = repository.parent;
      if (parentRepo != null) {
        IIvyClass<?> ivyClass = parentRepo.classNameSearchStrategy.find(parentRepo, className);
        if (ivyClass != null) {
          return ivyClass;
        }
      }
      // Runs only when the parent chain missed, before the local lookup.
      repository.checkDeprecatedClassLoader();
      IIvyClass<?> ivyClass = repository.classRegistry.getIvyClassForName(className);
      if (ivyClass != null) {
        return ivyClass;
      }
      // Assumes the holder is a project holder, otherwise this cast throws ClassCastException.
      // Required repositories are tried in iteration order and the first hit wins.
      Iterator<?> iterator = ((IIvyScriptProjectClassLoaderHolder)repository.getClassLoaderHolder())
              .getRequiredClassLoaderHolders().iterator();
      while (iterator.hasNext()) {
        IIvyScriptClassLoaderHolder holder = (IIvyScriptClassLoaderHolder)iterator.next();
        IvyScriptClassRepository requiredRepository = (IvyScriptClassRepository)repository.manager
                .getClassRepositoryFor(holder);
        // Each required repository uses its own strategy, so a PROJECT repository also searches
        // its own required projects.
        ivyClass = requiredRepository.classNameSearchStrategy.find(requiredRepository, className);
        if (ivyClass != null) {
          return ivyClass;
        }
      }
      return null;
    }
  };

  /**
   * Search for a scripting type by given FQ class name.
   * @param repository the start context from where the search begins
   * @param fullyQualifiedName a FQ Class name
   * @return a scripting type or NULL if the class could not be found.
   */
  abstract IIvyClass<?> find(IvyScriptClassRepository repository, String fullyQualifiedName);
}
