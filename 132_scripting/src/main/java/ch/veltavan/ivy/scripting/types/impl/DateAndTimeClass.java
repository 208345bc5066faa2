/*
 * Defines one ivy script type class that serves Date, Time and DateTime, told apart by the Java
 * class passed to the constructor. All instances share one static member builder. Its
 * addSpecialMethods first adds the base builder's special methods. It then checks which of the
 * three Java classes the type is assignable to and appends hidden operators: adding or subtracting
 * a Duration yields the same type, and subtracting two values of the type yields a Duration.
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
 * Represents the built-in 'Date', 'Time' and 'DateTime' class types in ivy script;
 * Adds the additional method signatures which can be used in the ivy script context
 * on top of the special methods of the base builder.
 */
public class DateAndTimeClass<T> extends IvyPrimitiveDataClass<T>
{

  /**
   * One builder can serve every T because it declares no fields and takes the class and repository
   * from the arguments of each call.
   */
  private static final DateAndTimeClassMemberBuilder BUILDER = new DateAndTimeClassMemberBuilder(); 
  
  public DateAndTimeClass(Class<T> javaClass, IIvyScriptClassRepository repository)
  {
    super(javaClass, BUILDER, repository);
  }

  /**
   * Date/Time class member builder to add special class methods.
   */
  private static class DateAndTimeClassMemberBuilder extends IvyClassMemberBuilder
  {

    public DateAndTimeClassMemberBuilder()
    {
      super();
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> ivyClass, List<IIvyMethod> methodList,
            IIvyScriptClassRepository repository)
    {
      // The base builder's special methods are added first, so these operators follow them in
      // methodList.
      super.addSpecialMethods(ivyClass, methodList, repository);
      // The Duration type is looked up while the builder runs, so the repository must already
      // provide it when a date or time type is built.
      IIvyClass<?> durationType = repository.getDurationClass();
      List<IIvyClass<?>> oneDurationArgList = new ArrayList<>(1);
      oneDurationArgList.add(durationType);
      // Holds the type being built, used as the right operand when two values of that type are
      // subtracted.
      List<IIvyClass<?>> oneThisArgList = new ArrayList<>();
      oneThisArgList.add(ivyClass);

      // The checks run in the order Date, Time, DateTime, and only the first match adds operators.
      // isAssignableFrom also matches subclasses, and a Java class matching none of the three gets
      // only the base methods.
      if (Date.class.isAssignableFrom(ivyClass.getJavaClass()))
      {
        methodList.add(IvyBuiltInMethod.create("+")
                .returnType(ivyClass)
                .argumentTypes(oneDurationArgList)
                .hidden()
                .implementation((target,args) -> ((Date)target).add((Duration)args[0]))
                .toIvyBuiltInMethod());
        // Two "-" overloads are registered and told apart by argument type. With a Duration, date
        // - duration returns a Date. With another Date, date - date returns a Duration.
        methodList.add(IvyBuiltInMethod.create("-")
                .returnType(ivyClass)
                .argumentTypes(oneDurationArgList)
                .hidden()
                .implementation((target,args) -> ((Date)target).minus((Duration)args[0]))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("-")
                .returnType(durationType)
                .argumentTypes(oneThisArgList)
                .hidden()
                .implementation((target,args) -> ((Date)target).minus((Date)args[0]))
                .toIvyBuiltInMethod());
      }
      else if (Time.class.isAssignableFrom(ivyClass.getJavaClass()))
      {
        // The Time branch has the same three operators as the Date branch. Its casts to Time hold
        // because the branch condition matched Time.
        methodList.add(IvyBuiltInMethod.create("+")
                .returnType(ivyClass)
                .argumentTypes(oneDurationArgList)
                .hidden()
                .implementation((target,args) -> ((Time)target).add((Duration)args[0]))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("-")
                .returnType(ivyClass)
                .argumentTypes(oneDurationArgList)
                .hidden()
                .implementation((target,args) -> ((Time)target).minus((Duration)args[0]))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("-")
                .returnType(durationType)
                .argumentTypes(oneThisArgList)
                .hidden()
                .implementation((target,args) -> ((Time)target).minus((Time)args[0]))
                .toIvyBuiltInMethod());
        
      }
      else if (DateTime.class.isAssignableFrom(ivyClass.getJavaClass()))
      {
        // The DateTime branch has the same three operators, casting to DateTime. Subtracting two
        // DateTime values yields a Duration.
        methodList.add(IvyBuiltInMethod.create("+")
                .returnType(ivyClass)
                .argumentTypes(oneDurationArgList)
                .hidden()
                .implementation((target,args) -> ((DateTime)target).add((Duration)args[0]))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("-")
                .returnType(ivyClass)
                .argumentTypes(oneDurationArgList)
                .hidden()
                .implementation((target,args) -> ((DateTime)target).minus((Duration)args[0]))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("-")
                .returnType(durationType)
                .argumentTypes(oneThisArgList)
                .hidden()
                .implementation((target,args) -> ((DateTime)target).minus((DateTime)args[0]))
                .toIvyBuiltInMethod());
      }
    }

  }
}
