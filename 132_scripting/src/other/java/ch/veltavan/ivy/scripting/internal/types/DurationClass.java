/*
 * Exposes the scripting Duration type through operators instead of its Java methods. The member
 * builder's visibility filter hides the Java methods named add, minus, multiply and divide.
 * addSpecialMethods registers operators in their place: Duration + or - Duration, Duration * or /
 * Number, and Duration + Date, Time or DateTime. Each operator body casts the receiver and its
 * single argument and forwards to the matching Java method, so those Java methods are still
 * reached through the wrappers while scripts see only the operators.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;
import ch.veltavan.ivy.scripting.types.impl.StandardVisibilityFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DurationClass extends IvyPrimitiveDataClass<Duration> {

  public DurationClass(IIvyScriptClassRepository repository) {
    super(Duration.class, new DurationClassMemberBuilder(), repository);
  }

  private static class DurationClassMemberBuilder extends IvyClassMemberBuilder {

    DurationClassMemberBuilder() {
      super(new StandardVisibilityFilter() {
        @Override
        public VisibilityLevel getMethodVisibility(Method method) {
          // Hiding goes by name only, so every overload of these four names is hidden whatever its
          // parameters; all other methods keep the standard visibility.
          if ("add".equals(method.getName()) || "minus".equals(method.getName())
                  || "multiply".equals(method.getName()) || "divide".equals(method.getName())) {
            // the type Duration is already overloaded for handling new functionalities
            return VisibilityLevel.HIDDEN;
          }
          return super.getMethodVisibility(method);
        }
      });
    }

    @Override
    protected void addSpecialMethods(IIvyClass<?> durationClass, List<IIvyMethod> methodList,
            IIvyScriptClassRepository repository) {

      // This check runs only with assertions enabled; the Duration operators below use
      // durationClass as their own type, so the builder must be given the repository's Duration
      // class.
      assert (durationClass == repository.getDurationClass());

      // Inherited special methods are added first, and the operators below are appended to the
      // same list after them.
      super.addSpecialMethods(durationClass, methodList, repository);

      // One-element parameter lists, each describing a single right-hand operand; the same
      // Duration list object is passed to both + and -, and the same Number list to both * and /.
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

      methodList.add(new IvyMethod("+", durationClass, oneDurationArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((Duration) receiver).add((Duration) arguments[0]);
        }
      });
      methodList.add(new IvyMethod("-", durationClass, oneDurationArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((Duration) receiver).minus((Duration) arguments[0]);
        }
      });
      methodList.add(new IvyMethod("*", durationClass, oneNumberArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((Duration) receiver).multiply((Number) arguments[0]);
        }
      });
      methodList.add(new IvyMethod("/", durationClass, oneNumberArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((Duration) receiver).divide((Number) arguments[0]);
        }
      });
      // Duration + Date is computed as date.add(duration), with the Date class where the Duration
      // operators use the Duration class; the Time and DateTime operators below follow the same
      // pattern.
      methodList.add(new IvyMethod("+", repository.getDateClass(), oneDateArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((Date) arguments[0]).add((Duration) receiver);
        }
      });
      methodList.add(new IvyMethod("+", repository.getTimeClass(), oneTimeArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((Time) arguments[0]).add((Duration) receiver);
        }
      });
      methodList.add(new IvyMethod("+", repository.getDateTimeClass(), oneDateTimeArgList) {
        @Override
        public Object invokeImpl(Object receiver, Object[] arguments) {
          return ((DateTime) arguments[0]).add((Duration) receiver);
        }
      });
    }

  }
}
