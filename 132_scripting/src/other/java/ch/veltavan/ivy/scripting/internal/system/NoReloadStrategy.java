/*
 * Strategy for a repository whose classes are kept once found, whatever happens to the class
 * loader. Existing classes are looked up only by meta type. The repository for a Java class is
 * found by walking up the parent chain to the one whose holder owns the class's loader, falling
 * back to the manager. Invalidation, removal and deprecation checks throw, since this strategy
 * never reloads.
 */
package ch.veltavan.ivy.scripting.internal.system;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Keeps IvyClasses forever - regardless if the underlying classLoader has changed.
 */
final class NoReloadStrategy implements ReloadClassStrategy
{
  /**
   * Shared stateless instance; the private constructor prevents others.
   */
  static final ReloadClassStrategy NO_RELOAD = new NoReloadStrategy();
  
  private NoReloadStrategy()
  {}
  
  @Override
  public <T> IIvyClass<T> findExistingIvyClassFor(IvyScriptClassRepository repository, MetaType<T> metaType)
  {
    return repository.classRegistry.getIvyClassForMetaType(metaType);
  }
  
  @Override
  public IvyScriptClassRepository getRepositoryFor(IvyScriptClassRepository repository, Class<?> type)
  {
    ClassLoader classLoader = type.getClassLoader();
    if (repository.getClassLoaderHolder().isMyClassLoader(classLoader))
    {
      return repository;
    }
    // Each parent is asked through its own strategy, so a reloading parent applies its own rules.
    var parentRepository = repository.parent;
    if (parentRepository != null)
    {
      // delegate to parent
      return parentRepository.reloadClassStrategy.getRepositoryFor(parentRepository, type);
    }
    // No ancestor owns the loader, so the manager picks the repository; the result is cast to the
    // concrete repository type.
    return (IvyScriptClassRepository) repository.manager.getClassRepositoryFor(classLoader);
  }

  @Override
  public void invalidateAllIvyClasses(IvyScriptClassRepository repository)
  {
    throw new UnsupportedOperationException(
            "This method should not be called on a class repository with no reload strategy");
  }
  
  @Override
  public void removeIvyClassWithName(IvyScriptClassRepository repository, String name)
  {
    throw new UnsupportedOperationException(
            "This method should not be called on a class repository with no reload strategy");
  }

  @Override
  public void checkDeprecatedClassLoader(IvyScriptClassRepository repository)
  {
    throw new UnsupportedOperationException(
            "This method should not be called on a class repository with no reload strategy");
  }
  
  @Override
  public ClassLoader classLoader(IvyScriptClassRepository repository)
  {
    return repository.getClassLoaderHolder().getClassLoader();
  }
}
