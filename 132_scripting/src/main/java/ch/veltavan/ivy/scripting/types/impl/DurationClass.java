/*
 * Defines the ivy script Duration type, with a member builder that registers hidden arithmetic
 * operators after the base builder's special methods. A Duration combines with another Duration
 * through + and -, and scales by a Number through * and /. It can also be added to a Date, Time or
 * DateTime, in which case the result has that other type. The repository must supply the Date,
 * Time, DateTime and Number types while the builder runs, since each is looked up there.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the built-in 'Duration' class type in ivy script;
 * Adds the additional method signatures which can be used in the ivy script context
 * on top of the special methods of the base builder.
 */
public class DurationClass extends IvyPrimitiveDataClass<Duration>
{

  public DurationClass(IIvyScriptClassRepository repository)
  {
    // Each instance gets its own builder. The builder declares no fields.
    super(Duration.class, new DurationClassMemberBuilder(), repository);
  }

  /**
   * Duration class member builder to add special class methods.
   */
  private static class DurationClassMemberBuilder extends IvyClassMemberBuilder
  {

    public DurationClassMemberBuilder()
    {
      super();
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> durationClass, List<IIvyMethod> methodList,
        IIvyScriptClassRepository repository)
    {
      // The base special methods go first, and the operators below are appended after them.
      super.addSpecialMethods(durationClass, methodList, repository);

      // Each single-element list describes the right operand of some operators. The Duration list
      // serves + and -, the Number list serves * and /, and the Date, Time and DateTime lists
      // serve the reversed additions.
      List<IIvyClass<?>> oneDurationArgList = new ArrayList<>(1);
      oneDurationArgList.add(durationClass);

      List<IIvyClass<?>> oneDateArgList = new ArrayList<>(1);
      oneDateArgList.add(repository.getDateClass());

      List<IIvyClass<?>> oneTimeArgList = new ArrayList<>(1);
      oneTimeArgList.add(repository.getTimeClass());

      List<IIvyClass<?>> oneDateTimeArgList = new ArrayList<>(1);
      oneDateTimeArgList.add(repository.getDateTimeClass());

      List<IIvyClass<?>> oneNumberArgList = new ArrayList<>(1);
      oneNumberArgList.add(repository.getNumberClass());

      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(durationClass)
              .argumentTypes(oneDurationArgList)
              .hidden()
              .implementation((target, args) -> ((Duration) target).add((Duration) args[0]))
              .toIvyBuiltInMethod());
      
      methodList.add(IvyBuiltInMethod.create("-")
              .returnType(durationClass)
              .argumentTypes(oneDurationArgList)
              .hidden()
              .implementation((target, args) -> ((Duration) target).minus((Duration) args[0]))
              .toIvyBuiltInMethod());
      
      // Scaling calls the target's method with the Number: duration * 2 calls multiply(2), and
      // duration / 2 calls divide(2), each returning a Duration.
      methodList.add(IvyBuiltInMethod.create("*")
              .returnType(durationClass)
              .argumentTypes(oneNumberArgList)
              .hidden()
              .implementation((target, args) -> ((Duration) target).multiply((Number) args[0]))
              .toIvyBuiltInMethod());
      
      methodList.add(IvyBuiltInMethod.create("/")
              .returnType(durationClass)
              .argumentTypes(oneNumberArgList)
              .hidden()
              .implementation((target, args) -> ((Duration) target).divide((Number) args[0]))
              .toIvyBuiltInMethod());

      // With a Duration on the left and a Date on the right, the work is delegated to the Date.
      // Thus duration + date evaluates date.add(duration) and returns a Date, the same as date +
      // duration.
      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(repository.getDateClass())
              .argumentTypes(oneDateArgList)
              .hidden()
              .implementation((target, args) -> ((Date) args[0]).add((Duration) target))
              .toIvyBuiltInMethod());
      
      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(repository.getDateClass())
              .argumentTypes(oneDateArgList)
              .hidden()
              .implementation((target, args) -> ((Date) args[0]).add((Duration) target))
              .toIvyBuiltInMethod());
      
      // The Time and DateTime additions use the same reversal: the right operand's add receives
      // the Duration target, so the result has the right operand's type.
      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(repository.getTimeClass())
              .argumentTypes(oneTimeArgList)
              .hidden()
              .implementation((target, args) -> ((Time) args[0]).add((Duration) target))
              .toIvyBuiltInMethod());
      
      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(repository.getDateTimeClass())
              .argumentTypes(oneDateTimeArgList)
              .hidden()
              .implementation((target, args) -> ((DateTime) args[0]).add((Duration) target))
              .toIvyBuiltInMethod());
    }

  }
}
