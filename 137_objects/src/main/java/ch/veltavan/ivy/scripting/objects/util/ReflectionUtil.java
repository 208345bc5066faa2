/*
 * Resolves canonical Java names, with dots for nested classes and [] for arrays, to Class objects,
 * returning null instead of throwing. Array suffixes are rewritten into the descriptor form
 * Class.forName expects. Nested classes are found either by turning dots into '$' from the right,
 * one try at a time, or, given the outermost class name, by rewriting every dot after it at once.
 */
package ch.veltavan.ivy.scripting.objects.util;

import org.apache.commons.lang3.StringUtils;

public class ReflectionUtil
{
  public static Class<?> classForCanonicalName(String canonicalName, boolean initialize, ClassLoader classLoader)
  {
    String className = canonicalToInternalJavaArrayName(canonicalName);
    // Each failure turns the rightmost remaining dot into '$': "p.Outer.Inner" is tried, then
    // "p.Outer$Inner", then "p$Outer$Inner", then null is returned; any Throwable counts as a
    // failure.
    while (true)
    {
      try
      {
        return Class.forName(className, initialize, classLoader);
      }
      catch (Throwable e)
      {
        int last = className.lastIndexOf('.');
        if (last == -1)
        {
          return null;
        }
        className = className.substring(0, last) + "$" + className.substring(last + 1);
      }
    }
  }

  public static Class<?> classForCanonicalName(String canonicalName, String mostOuterClassNameHint, boolean initialize, ClassLoader classLoader)
  {
    if (StringUtils.isEmpty(mostOuterClassNameHint))
    {
      return classForCanonicalName(canonicalName, initialize, classLoader);
    }
    // The hint applies only when the name starts with it at a dot boundary; otherwise the
    // dot-by-dot search runs.
    if (!canonicalName.startsWith(mostOuterClassNameHint))
    {
      return classForCanonicalName(canonicalName, initialize, classLoader);
    }
    if (mostOuterClassNameHint.length() == canonicalName.length())
    {
      return classForName(canonicalName, initialize, classLoader);
    }
    int pos = mostOuterClassNameHint.length();
    if (canonicalName.charAt(pos) != '.')
    {
      return classForCanonicalName(canonicalName, initialize, classLoader);
    }
    // Hint "p.Outer" and name "p.Outer.A.B" load "p.Outer$A$B" in one attempt, with no fallback
    // search.
    canonicalName = canonicalName.substring(pos);
    canonicalName = canonicalName.replace('.', '$');
    return classForName(mostOuterClassNameHint + canonicalName, initialize, classLoader);
  }

  public static Class<?> classForName(String className, boolean initialize, ClassLoader classLoader)
  {
    className = canonicalToInternalJavaArrayName(className);
    try
    {
      return Class.forName(className, initialize, classLoader);
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  private static String canonicalToInternalJavaArrayName(String canonicalName)
  {
    // convert an array name into the internal java format.
    // e.g. convert <code>float[]</code> into <code>[F</code>
    // e.g. convert <code>boolean[]</code> into <code>[Z</code>
    // e.g. convert <code>String[]</code> into <code>[LString;</code>
    // e.g. convert <code>String[][]</code> into <code>[[LString;</code>

    // handle arrays
    if (!canonicalName.endsWith("[]"))
    {
      return canonicalName;
    }

    // One '[' is added per trailing "[]"; a non-primitive element name is kept exactly as given.
    StringBuilder name = new StringBuilder();
    while (canonicalName.endsWith("[]"))
    {
      canonicalName = canonicalName.substring(0, canonicalName.length() - 2);
      name.append('[');
    }

    switch (canonicalName)
    {
      case "int": name.append('I'); break;
      case "double": name.append('D'); break;
      case "long": name.append('J'); break;
      case "float": name.append('F'); break;
      case "short": name.append('S'); break;
      case "byte": name.append('B'); break;
      case "char": name.append('C'); break;
      case "boolean": name.append('Z'); break;
      default:
        name.append('L');
        name.append(canonicalName);
        name.append(';');
        break;
    }

    return name.toString();
  }
}
