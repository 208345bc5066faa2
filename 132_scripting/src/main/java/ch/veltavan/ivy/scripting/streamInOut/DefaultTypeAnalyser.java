package ch.veltavan.ivy.scripting.streamInOut;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.log.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * Resolves type names with the class loader given by a supplier, which is asked on every lookup.
 * Simple names are looked up among the number and boolean types, then in the ivy objects package,
 * then in java.lang.
 */
public class DefaultTypeAnalyser implements ITypeAnalyser
{
  private static final Logger LOGGER = Logger.getPackageLogger(DefaultTypeAnalyser.class);

  static final String DEFAULT_PACKAGE_NAME = "ch.veltavan.ivy.scripting.objects";

  private static final String IVY_LIST_CLASS_NAME = List.class.getName();
  private static final String JAVA_LIST_CLASS_NAME = java.util.List.class.getName();
  private static final String SET_CLASS_NAME = Set.class.getName();
  private static final String MAP_CLASS_NAME = Map.class.getName();

  /**
   * Keys are simple names, so "int" maps to the primitive and "Integer" to the wrapper.
   */
  private static final Map<String, Class<?>> SIMPLE_NAME_2_GLOBAL_CLASS = new HashMap<>();

  static
  {
    for (Class<?> clazz : new Class<?>[] {Boolean.class, String.class, Number.class, Integer.class, Long.class,
            Short.class, Byte.class, Float.class, Double.class, BigInteger.class, BigDecimal.class, boolean.class,
            byte.class, short.class, int.class, long.class, float.class, double.class})
    {
      SIMPLE_NAME_2_GLOBAL_CLASS.put(clazz.getSimpleName(), clazz);
    }
  }

  private final Supplier<ClassLoader> classLoader;

  public DefaultTypeAnalyser(Supplier<ClassLoader> classLoader)
  {
    this.classLoader = classLoader;
  }

  @Override
  public Class<?> javaClass(String typeName)
  {
    // Type arguments are ignored for list, set and map. A java.util.List name falls through to
    // the lookup by name.
    if (isIvyListType(typeName))
    {
      return List.class;
    }
    if (isSetType(typeName))
    {
      return Set.class;
    }
    if (isMapType(typeName))
    {
      return Map.class;
    }
    String rawTypeName = StringUtils.substringBefore(typeName, "<");
    Class<?> clazz = rawTypeName.indexOf('.') < 0 ? classForName(rawTypeName) : findClass(rawTypeName);
    if (clazz == null)
    {
      LOGGER.warn("Class ''{0}'' not found", rawTypeName);
    }
    return clazz;
  }

  @Override
  public Class<?> memberJavaClass(String typeName)
  {
    if ((isListType(typeName) || isSetType(typeName)) && typeName.endsWith(">"))
    {
      // Everything between the first '<' and the last character: "List<List<Number>>" yields the
      // list class, not Number.
      int i = typeName.indexOf('<');
      return javaClass(typeName.substring(i + 1, typeName.length() - 1));
    }
    return null;
  }

  private Class<?> classForName(String className)
  {
    if (isListType(className))
    {
      return List.class;
    }
    if (isSetType(className))
    {
      return Set.class;
    }
    Class<?> clazz = SIMPLE_NAME_2_GLOBAL_CLASS.get(className);
    if (clazz != null)
    {
      return clazz;
    }
    clazz = findClass(DEFAULT_PACKAGE_NAME + "." + className);
    if (clazz != null)
    {
      return clazz;
    }
    clazz = findClass("java.lang." + className);
    if (clazz != null)
    {
      return clazz;
    }
    return findClass(className);
  }

  /**
   * Array names are tried in binary form first, then as given, then as a nested class.
   */
  private Class<?> findClass(String className)
  {
    String binaryName = canonicalToInternalJavaArrayName(className);
    if (!binaryName.equals(className))
    {
      Class<?> arrayType = load(binaryName);
      if (arrayType != null)
      {
        return arrayType;
      }
    }
    Class<?> direct = load(className);
    if (direct != null)
    {
      return direct;
    }
    // Dots are turned into '$' from the right, one per step: "a.Outer.Inner" is tried as
    // "a.Outer$Inner", then as "a$Outer$Inner".
    String name = className;
    int last = name.lastIndexOf('.');
    while (last >= 0)
    {
      name = name.substring(0, last) + "$" + name.substring(last + 1);
      Class<?> inner = load(name);
      if (inner != null)
      {
        return inner;
      }
      last = name.lastIndexOf('.');
    }
    return null;
  }

  private Class<?> load(String binaryName)
  {
    try
    {
      return Class.forName(binaryName, false, classLoader.get());
    }
    catch (ClassNotFoundException | LinkageError ex)
    {
      return null;
    }
  }

  @Override
  public boolean hasMemberType(String typeName)
  {
    return isGenericIvyListType(typeName) || isGenericJavaListType(typeName) || isGenericSetType(typeName);
  }

  @Override
  public String memberJavaClassName(String typeName)
  {
    if (hasMemberType(typeName))
    {
      // "List<>" gives close == open and returns null.
      int open = typeName.indexOf('<') + 1;
      int close = typeName.lastIndexOf('>');
      if (close > open)
      {
        return typeName.substring(open, close);
      }
    }
    return null;
  }

  /**
   * Matches only the exact names or those names followed directly by "&lt;". "MyList" or
   * "foo.List" is not a list.
   */
  public static boolean isListType(String typeName)
  {
    return isIvyListType(typeName) || isJavaListType(typeName);
  }

  private static boolean isIvyListType(String typeName)
  {
    return "List".equals(typeName) || typeName.equals(IVY_LIST_CLASS_NAME) || isGenericIvyListType(typeName);
  }

  private static boolean isGenericIvyListType(String typeName)
  {
    return typeName.startsWith("List<") || typeName.startsWith(IVY_LIST_CLASS_NAME + "<");
  }

  private static boolean isJavaListType(String typeName)
  {
    return typeName.equals(JAVA_LIST_CLASS_NAME) || isGenericJavaListType(typeName);
  }

  private static boolean isGenericJavaListType(String typeName)
  {
    return typeName.startsWith(JAVA_LIST_CLASS_NAME + "<");
  }

  private static boolean isSetType(String typeName)
  {
    return "Set".equals(typeName) || typeName.equals(SET_CLASS_NAME) || isGenericSetType(typeName);
  }

  private static boolean isGenericSetType(String typeName)
  {
    return typeName.startsWith("Set<") || typeName.startsWith(SET_CLASS_NAME + "<");
  }

  private static boolean isMapType(String typeName)
  {
    return "Map".equals(typeName) || typeName.equals(MAP_CLASS_NAME)
            || typeName.startsWith("Map<") || typeName.startsWith(MAP_CLASS_NAME + "<");
  }

  @Override
  public java.util.List<Class<?>> javaClasses(String typeName)
  {
    java.util.List<Class<?>> classes = new ArrayList<>();
    for (String type : analyzeTypes(typeName))
    {
      // Unresolved classes are added as null, so positions line up with the type names.
      classes.add(javaClass(type));
    }
    return classes;
  }

  /**
   * "int[][]" becomes "[[I" and "java.lang.String[]" becomes "[Ljava.lang.String;". Names without
   * a trailing "[]" are returned unchanged.
   */
  private static String canonicalToInternalJavaArrayName(String canonicalName)
  {
    if (!canonicalName.endsWith("[]"))
    {
      return canonicalName;
    }
    StringBuilder name = new StringBuilder();
    while (canonicalName.endsWith("[]"))
    {
      canonicalName = canonicalName.substring(0, canonicalName.length() - 2);
      name.append('[');
    }
    switch (canonicalName)
    {
      case "int": name.append('I'); break;
      case "boolean": name.append('Z'); break;
      case "byte": name.append('B'); break;
      case "char": name.append('C'); break;
      case "short": name.append('S'); break;
      case "long": name.append('J'); break;
      case "float": name.append('F'); break;
      case "double": name.append('D'); break;
      default:
        name.append('L').append(canonicalName).append(';');
        break;
    }
    return name.toString();
  }

  /**
   * Splits on '&lt;', '&gt;' and ','; each name becomes one entry in input order and nesting is not
   * kept: "Map&lt;String,List&lt;Number&gt;&gt;" gives Map, String, List, Number. Spaces are dropped
   * and brackets stay, so "int[][]" is one entry.
   */
  private static java.util.List<String> analyzeTypes(String input)
  {
    java.util.List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (int i = 0; i < input.length(); i++)
    {
      char ch = input.charAt(i);
      if (ch == '<' || ch == '>' || ch == ',')
      {
        if (current.length() > 0)
        {
          result.add(current.toString());
          current.setLength(0);
        }
      }
      else if (ch != ' ')
      {
        current.append(ch);
      }
    }
    if (current.length() > 0)
    {
      result.add(current.toString());
    }
    return result;
  }
}
