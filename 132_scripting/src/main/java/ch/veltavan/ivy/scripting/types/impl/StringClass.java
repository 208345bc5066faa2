/*
 * Builds the script class for Java String on top of the primitive base class, adding three
 * members. It adds a toDate conversion and a hidden "+" that appends any value to the string. It
 * also adds a "format" method that passes the string and a config name to the current script
 * environment's formatter.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.impl.StandardMethods;

import java.util.ArrayList;
import java.util.List;

public class StringClass extends IvyPrimitiveDataClass<String>
{
  public StringClass(IIvyScriptClassRepository rep)
  {
    super(String.class, new StringClassMemberBuilder(), rep);
  }

  private static class StringClassMemberBuilder extends IvyClassMemberBuilder
  {
    /**
     * Help text for the format method, built once and shared by every String class.
     */
    private final static String FORMAT_HELPTEXT = new HelpTextBuilder("Formats this String with the given format config.")
            .addParameter("format", "Name of a configuration under <code>Formats &gt; String</code>. <br/> E.g. \"default\"")
            .addReturns("formatted String")
            .getHelpText();
    @Override
    protected void addSpecialMethods(IIvyClass<?> stringClass, List<IIvyMethod> methodList, IIvyScriptClassRepository rep)
    {
      // The "+" operator takes one Object-class argument so that any value can be appended; format
      // accepts only a String-class argument.
      List<IIvyClass<?>> oneArgList = new ArrayList<>(1);
      oneArgList.add(rep.getObjectClass());
      List<IIvyClass<?>> oneStringArgList = new ArrayList<>(1);
      oneStringArgList.add(stringClass);
      methodList.add(StandardMethods.createToDateMethod(rep));
      methodList.add(IvyBuiltInMethod.create("+")
              .returnType(rep.getStringClass())
              .argumentTypes(oneArgList)
              .hidden()
              .implementation((target, args) -> new StringBuilder()
                      .append(target)
                      .append(args[0])
                      .toString())
              .toIvyBuiltInMethod());
      methodList.add(IvyBuiltInMethod.create("format")
              .returnType(stringClass)
              .argumentTypes(oneStringArgList)
              .description(FORMAT_HELPTEXT)
              .implementation(StringClassMemberBuilder::format)
              .toIvyBuiltInMethod());
    }

    /**
     * A null argument is passed on as null, and any other argument is converted with toString. The
     * environment therefore always receives a String or null as the config, together with the
     * unchanged target.
     */
    private static Object format(Object target, Object[] args)
    {
      String configNameOrPattern = args[0] == null ? null : args[0].toString();
      return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, target);
    }
  }

}
