/*
 * Builds the script-visible methods, constructors and fields of a script class, handing each kind
 * to its own builder and creating a fresh builder for every request. Only method building receives
 * the rejection filter and the addSpecialMethods hook.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyScriptRejectionFilter;

import java.util.List;

public class IvyClassMemberBuilder implements IIvyClassMemberBuilder
{
  /**
   * Shared instance that uses StandardRejectionFilter.DEFAULT.
   */
  public static final IvyClassMemberBuilder DEFAULT = new IvyClassMemberBuilder();

  private final IIvyScriptRejectionFilter filter;

  protected IvyClassMemberBuilder()
  {
    this(StandardRejectionFilter.DEFAULT);
  }

  public IvyClassMemberBuilder(StandardRejectionFilter filter)
  {
    this.filter = filter;
  }

  @Override
  public List<IIvyMethod> buildIvyMethods(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    // addSpecialMethods is passed as a callback, so subclasses can append extra methods without
    // replacing the method builder.
    return new IvyMethodBuilder(ownerClass, repository, filter, this::addSpecialMethods).build();
  }

  /**
   * Hook for subclasses; the base version adds nothing to methodList.
   */
  protected void addSpecialMethods(IIvyClass<?> ivyClass, List<IIvyMethod> methodList, IIvyScriptClassRepository repository)
  {}

  @Override
  public List<IIvyConstructor> buildIvyConstructors(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository)
  {
    return new IvyConstructorBuilder(ivyClass, repository).build();
  }

  @Override
  public List<IIvyField> buildIvyFields(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    return new IvyFieldBuilder(ownerClass, repository).build();
  }
}
