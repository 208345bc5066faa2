package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.impl.AbstractIvyScriptClassRepositoryWrapper;
import ch.veltavan.ivy.scripting.system.impl.IvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.impl.IvyScriptClassRepositoryProxy;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Maps unknown types that do not exist in the current project
 * to another type or to a fake type, as the {@link MissingTypeStrategy} decides.
 */
final class FakeTypeClassRepository extends AbstractIvyScriptClassRepositoryWrapper
{
  private final MissingTypeStrategy missingTypes;

  FakeTypeClassRepository(IIvyScriptClassRepository classRepository, MissingTypeStrategy missingTypes)
  {
    // The cast throws ClassCastException unless the given repository is an
    // IvyScriptClassRepositoryProxy; the wrapper sits on the unwrapped repository behind it.
    super(toProjectClassRepo(classRepository));
    this.missingTypes = missingTypes;
  }

  private static IvyScriptClassRepository toProjectClassRepo(IIvyScriptClassRepository classRepository)
  {
    return ((IvyScriptClassRepositoryProxy)classRepository).getWrappedClassRepository();
  }
  
  /**
   * @param className name of the class we try to search
   * @return {@code true} for missing types, otherwise the result of the wrapped repository
   */
  @Override
  public boolean hasIvyClass(String className)
  {
    // A Missing result reports the name as present even though no real class exists, so later
    // lookups go to getIvyClassForName instead of failing.
    return switch(missingTypes.handleMissingType(className))
    {
      case Missing m -> true;
      case Resolve r -> super.hasIvyClass(className);
      // Asks about the replacement name, never the original, so the answer reflects newType.
      case ResolveTo(var newType) -> super.hasIvyClass(newType);
    };
  }

  /**
   * @param className name of the class we try to search
   * @param mostOuterClassNameHint not used
   * @return see {@link #hasIvyClass(String)}
   */
  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint)
  {
    // The hint is ignored, so lookups by outer class name give the same answer as plain name
    // lookups.
    return hasIvyClass(className);
  }

  /**
   * @param name name of the class we try to search
   * @return a {@link FakeClass} instance for missing types, otherwise the class
   *  of the wrapped repository
   */
  @Override
  public IIvyClass<?> getIvyClassForName(String name)
  {
    return switch(missingTypes.handleMissingType(name))
    {
      case Missing m -> new FakeClass(new Type(name));
      case Resolve r -> super.getIvyClassForName(name);
      // The returned class belongs to newType, not to the requested name.
      case ResolveTo(var newType) -> super.getIvyClassForName(newType);
    };
  }
  
  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository()
  {
    // Returning this keeps lookups made through the thread-local repository going through the
    // missing-type strategy.
    return this;
  }
}
