package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.search.impl.FindUsedVariablesVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.CompositeObjectClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class IvyScriptUtil
{
  private IvyScriptUtil()
  {}

  public static List<String> getIvyBaseTypes(IIvyScriptClassRepository classRepository, boolean useSimpleNames)
  {
    List<IIvyClass<?>> system = classRepository.getVisibleSystemClasses();
    // The extra slot is for the List entry appended after the system classes.
    List<String> baseTypes = new ArrayList<String>(system.size()+1);
    for (IIvyClass<?> c : system)
    {
      String name = useSimpleNames ? c.getJavaClass().getSimpleName() : c.getJavaClass().getName();
      baseTypes.add(name);
    }
    baseTypes.add(useSimpleNames ? "List" : "ch.veltavan.ivy.scripting.objects.List");
    return baseTypes;
  }

  public static String getMatchingType(String typeName, IIvyScriptClassRepository classRepository)
  {
    // Blank or null names have no match.
    if (StringUtils.isBlank(typeName))
    {
      return null;
    }

    // check in Ivy or custom classes first
    if (classRepository.getIvyClassForName(typeName) != null)
    {
      return typeName;
    }

    // check java packages second
    String[] allowedPackages = new String[] { "java.lang",
            "java.util" };

    return getJavaTypeFor(typeName, allowedPackages);
  }

  /**
   * Packages are tried in array order, and the first that loads wins. "String" resolves to
   * "java.lang.String", "Date" to "java.util.Date". Returns null if none loads.
   */
  private static String getJavaTypeFor(String typeName, String[] allowedPackages)
  {
    for (String allowedPackage : allowedPackages)
    {
      try
      {
        Class<?> klass = Class.forName(allowedPackage + "." + typeName);
        return klass.getName();
      }
      catch (ClassNotFoundException e)
      {
        // continue with next package
      }
    }

    return null; // no match
  }

  /**
   * Retrieve the common superclass for two given classes
   * 
   * If one of the classes is a NullClass, return the other class
   * 
   * @param class1
   *          the first class to process
   * @param class2
   *          the second class to process
   * @return the common superclass or null if the classes have none in common
   */
  public static IIvyClass<?> getCommonSuperclass(IIvyClass<?> class1, IIvyClass<?> class2)
  {
    return StaticHelper.getCommonSuperclass(class1, class2);
  }

  /**
   * @return the names of the variables the instruction reads, sets, increments or declares with a value
   */
  public static Set<String> findUsedVariables(IIvyScriptInstruction instruction)
  {
    FindUsedVariablesVisitor visitor = new FindUsedVariablesVisitor();
    visitor.visit(instruction);
    return visitor.getUsedVariableNames();
  }

  public static boolean isDataClassType(IIvyClass<?> ivyClassType)
  {
    return ivyClassType instanceof CompositeObjectClass;
  }
}
