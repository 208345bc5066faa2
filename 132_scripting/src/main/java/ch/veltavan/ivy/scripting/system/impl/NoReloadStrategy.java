/*
 * Provides a stateless singleton strategy whose classes are never reloaded. It finds the
 * repository responsible for a class by walking up the parent chain until a holder claims that
 * class's loader, and falls back to the manager when no parent is left. Lookups read the registry
 * directly, the class loader comes from the holder, and every invalidation or removal call throws.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Strategy for {@link IvyScriptClassRepository} that never reloads its {@link IIvyClass}es.
 */
final class NoReloadStrategy implements ReloadClassStrategy {

  static final ReloadClassStrategy NO_RELOAD = new NoReloadStrategy();

  private NoReloadStrategy() {
    // this class is only used internally as singleton because of stateless behavior
  }
  
  @Override
  public IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repo, Class<?> clazz)
  {
    ClassLoader classLoader = clazz.getClassLoader();
    if (repo.getClassLoaderHolder().isMyClassLoader(classLoader))
    {
      return repo;
    }
    // The parent field is read directly, so the walk ends at the root repository, whose parent is
    // null.
    IvyScriptClassRepository parentRepository = repo.parent;
    if (parentRepository != null)
    {
      // The parent's own strategy is used, so a reloading parent applies its own rules.
      return parentRepository.reloadClassStrategy.getRepositoryFor(parentRepository, clazz);
    }
    // With no parent left, the manager maps the class's loader to a repository.
    return (IvyScriptClassRepository) repo.manager.getClassRepositoryFor(classLoader);
  }
  
  @Override
  public <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repo,
      MetaType<T> metaType) {
    return repo.classRegistry.getIvyClassForMetaType(metaType);    
  }
  
  @Override
  public void invalidateAllIvyClasses(IvyScriptClassRepository repo) {
    throw new UnsupportedOperationException("This method should not be called on a class repository with no reload strategy");
  }
  
  @Override
  public void removeIvyClassWithName(IvyScriptClassRepository repo, String name) {
    throw new UnsupportedOperationException("This method should not be called on a class repository with no reload strategy");
  }
  
  @Override
  public void checkDeprecatedClassLoader(IvyScriptClassRepository repo) {
    throw new UnsupportedOperationException("This method should not be called on a class repository with no reload strategy");
  }
  
  @Override
  public ClassLoader classLoader(IvyScriptClassRepository repo) {
    return repo.getClassLoaderHolder().getClassLoader();
  }
  
}
