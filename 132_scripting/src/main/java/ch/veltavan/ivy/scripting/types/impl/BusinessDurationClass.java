/*
 * Defines the ivy script type for BusinessDuration by wrapping the Java class in an
 * IvyPrimitiveDataClass and handing it a member builder that supplies arithmetic operators. The
 * builder's addSpecialMethods hook appends hidden methods named "+", "-", "*" and "/" to the
 * method list. Each operator treats the left operand as the target and the right operand as
 * args[0], and returns a new value from the matching BusinessDuration method.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the built-in 'BusinessDuration' class type in ivy script;
 * added some additional method signatures which can be used in the ivy script context.
 */
public class BusinessDurationClass extends IvyPrimitiveDataClass<BusinessDuration>
{

  public BusinessDurationClass(IIvyScriptClassRepository repository)
  {
    // A fresh builder is created for each instance, but the builder declares no fields, so
    // instances share no builder state.
    super(BusinessDuration.class, new BusinessDurationClassMemberBuilder(), repository);
  }

  /**
   * BusinessDuration class member builder to add special class methods.
   */
  private static class BusinessDurationClassMemberBuilder extends IvyClassMemberBuilder
  {

    protected BusinessDurationClassMemberBuilder()
    {
      super();
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> businessDurationClass, List<IIvyMethod> methodList,
            IIvyScriptClassRepository repository)
    {
      // These lists describe only the right operand. The BusinessDuration list is reused by
      // addition and subtraction, and the Number list is reused by multiplication and division.
      ArrayList<IIvyClass<?>> oneBusinessDurationArgList = new ArrayList<>(1);
      oneBusinessDurationArgList.add(businessDurationClass);
      ArrayList<IIvyClass<?>> oneNumberArgList = new ArrayList<>(1);
      oneNumberArgList.add(repository.getNumberClass());

      // For a + b the target is a and args[0] is b. The casts in the lambda depend on the argument
      // types declared here, so changing the list without changing the cast would fail with a
      // ClassCastException at run time.
      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(businessDurationClass)
              .argumentTypes(oneBusinessDurationArgList)
              .hidden()
              .implementation((target, args) -> {
                BusinessDuration businessDuration = (BusinessDuration) target;
                return businessDuration.add((BusinessDuration) args[0]);
              })
              .toIvyBuiltInMethod());
      
      methodList.add(IvyBuiltInMethod.create("-")
              .returnType(businessDurationClass)
              .argumentTypes(oneBusinessDurationArgList)
              .hidden()
              .implementation((target, args) -> {
                BusinessDuration businessDuration = (BusinessDuration) target;
                return businessDuration.subtract((BusinessDuration) args[0]);
              })
              .toIvyBuiltInMethod());
      
      // Scaling accepts the repository's number type, so duration * 2 calls multiply with that
      // Number. No BusinessDuration-by-BusinessDuration product is registered.
      methodList.add(IvyBuiltInMethod.create("*")
              .returnType(businessDurationClass)
              .argumentTypes(oneNumberArgList)
              .hidden()
              .implementation((target, args) -> {
                BusinessDuration businessDuration = (BusinessDuration) target;
                return businessDuration.multiply((Number) args[0]);
              })
              .toIvyBuiltInMethod());
      
      // Division mirrors multiplication: duration / 4 passes the Number 4 to divide and returns a
      // BusinessDuration, not a number.
      methodList.add(IvyBuiltInMethod.create("/")
              .returnType(businessDurationClass)
              .argumentTypes(oneNumberArgList)
              .hidden()
              .implementation((target, args) -> {
                BusinessDuration businessDuration = (BusinessDuration) target;
                return businessDuration.divide((Number) args[0]);
              })
              .toIvyBuiltInMethod());
    }
  }
}
