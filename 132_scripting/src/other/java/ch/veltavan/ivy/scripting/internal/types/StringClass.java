/*
 * Defines the script String type as a primitive data class whose member builder adds
 * string-specific methods. These are a toDate conversion, a "+" operator that takes any Object
 * operand and yields a String, and a format method taking a String argument. The format method
 * passes the receiver and the configuration name or pattern to the object environment of the
 * current call.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;
import ch.veltavan.ivy.scripting.types.impl.StandardMethods;

import java.util.ArrayList;
import java.util.List;

public class StringClass extends IvyPrimitiveDataClass<String>
{
  public StringClass(IIvyScriptClassRepository repository)
  {
    super(String.class, new StringClassMemberBuilder(), repository);
  }

  private static class StringClassMemberBuilder extends IvyClassMemberBuilder
  {
    @Override
    protected void addSpecialMethods(IIvyClass<?> stringClass, List<IIvyMethod> methodList, IIvyScriptClassRepository repository)
    {
      // The builder is private and is created only by this class's constructor, so the owner
      // passed in must be the repository's string class.
      assert stringClass == repository.getStringClass();

      List<IIvyClass<?>> oneArgList = new ArrayList<IIvyClass<?>>(1);
      oneArgList.add(repository.getObjectClass());

      List<IIvyClass<?>> oneStringArgList = new ArrayList<IIvyClass<?>>(1);
      oneStringArgList.add(stringClass);
      
      methodList.add(StandardMethods.createToDateMethod(repository));
      // The right operand is typed as the Object class, so any value can be added to a string; the
      // result type is String.
      methodList.add(new IvyMethod("+", repository.getStringClass(), oneArgList)
      { });
      methodList.add(new IvyMethod("format", stringClass, oneStringArgList, VisibilityLevel.NOVICE,
        new HelpTextBuilder("Formats this String with the given format config.")
          .addParameter("format", "Name of a configuration under <code>Formats &gt; String</code>. <br/> E.g. \"default\"")
          .addReturns("formatted String")
          .getHelpText())
      {
          @Override
          public Object invokeImpl(Object receiver, Object[] arguments)
          {
            // A null argument stays null instead of becoming the text "null"; any other value is
            // converted with toString, e.g. "default".
            String configNameOrPattern = arguments[0] == null ? null : arguments[0].toString();
            // Formatting is resolved through the environment that is current for the calling
            // thread.
            return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, receiver);
          }
      });
    }
  }  
}
