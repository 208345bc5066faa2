/*
 * Class repository used when parsing for a refactoring, which asks a MissingTypeStrategy before
 * each lookup. A name mapped elsewhere is looked up under its new name. A missing name is reported
 * as present and answered with a FakeClass. Other names go to the wrapped repository.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.impl.AbstractIvyScriptClassRepositoryWrapper;
import ch.veltavan.ivy.scripting.system.impl.IvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.impl.IvyScriptClassRepositoryProxy;
import ch.veltavan.ivy.scripting.types.IIvyClass;

final class FakeTypeClassRepository extends AbstractIvyScriptClassRepositoryWrapper {

  private final MissingTypeStrategy missingTypes;

  FakeTypeClassRepository(IIvyScriptClassRepository classRepository, MissingTypeStrategy missingTypes) {
    // The given repository must be an IvyScriptClassRepositoryProxy, or the cast throws
    // ClassCastException; the project repository it wraps is the one consulted.
    super(toProjectClassRepo(classRepository));
    this.missingTypes = missingTypes;
  }

  private static IvyScriptClassRepository toProjectClassRepo(IIvyScriptClassRepository classRepository) {
    var inner = ((IvyScriptClassRepositoryProxy) classRepository);
    return inner.getWrappedClassRepository();
  }

  @Override
  public boolean hasIvyClass(String className) {
    return switch (missingTypes.handleMissingType(className)) {
      case MissingTypeStrategy.ResolveTo(var newType) -> super.hasIvyClass(newType);
      // Reported as present so the parser accepts the name.
      case MissingTypeStrategy.Missing m -> true;
      case MissingTypeStrategy.Resolve r -> super.hasIvyClass(className);
    };
  }

  @Override
  public boolean hasIvyClass(String className, String mostOuterClassNameHint) {
    // The outer class hint is ignored; only the strategy and the plain name decide.
    return hasIvyClass(className);
  }

  @Override
  public IIvyClass<?> getIvyClassForName(String name) {
    return switch (missingTypes.handleMissingType(name)) {
      case MissingTypeStrategy.ResolveTo(var newType) -> super.getIvyClassForName(newType);
      case MissingTypeStrategy.Missing m -> new FakeClass(new Type(name));
      case MissingTypeStrategy.Resolve r -> super.getIvyClassForName(name);
    };
  }

  @Override
  public IIvyScriptClassRepository getThreadLocalClassRepository() {
    // Returning itself keeps lookups made through the thread-local path under the same strategy.
    return this;
  }

}
