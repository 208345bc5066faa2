// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.util.ArrayList;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/** Builds object names from the {@link MBean} name templates. */
final class ObjectNames
{
  private ObjectNames()
  {
  }

  static ObjectName of(Object object, ObjectName parent, boolean concatName, boolean makeUnique)
          throws MalformedObjectNameException
  {
    MBean annotation = object.getClass().getAnnotation(MBean.class);
    String template = annotation == null || annotation.value().isEmpty()
            ? object.getClass().getPackageName() + ":type=" + object.getClass().getSimpleName()
            : annotation.value();
    String domain;
    String keys;
    int colon = indexOutsideExpression(template, ':');
    if (colon >= 0)
    {
      domain = Members.evaluate(template.substring(0, colon), object);
      keys = template.substring(colon + 1);
    }
    else
    {
      domain = null;
      keys = template;
    }
    StringBuilder name = new StringBuilder();
    if (parent != null && (concatName || domain == null))
    {
      name.append(parent.toString());
    }
    else
    {
      name.append(domain == null ? object.getClass().getPackageName() : domain).append(':');
    }
    List<String[]> properties = properties(keys, object);
    String base = name.toString();
    ObjectName result = build(base, properties, null);
    if (makeUnique)
    {
      for (int count = 2; MBeans.getMBeanServer().isRegistered(result); count++)
      {
        result = build(base, properties, " (" + count + ")");
      }
    }
    return result;
  }

  private static ObjectName build(String base, List<String[]> properties, String suffix)
          throws MalformedObjectNameException
  {
    StringBuilder name = new StringBuilder(base);
    boolean first = base.endsWith(":");
    for (int pos = 0; pos < properties.size(); pos++)
    {
      String[] property = properties.get(pos);
      String value = property[1];
      if (suffix != null && pos == properties.size() - 1)
      {
        value = value + suffix;
      }
      if (!first)
      {
        name.append(',');
      }
      first = false;
      name.append(property[0]).append('=').append(quoteIfNeeded(value));
    }
    return new ObjectName(name.toString());
  }

  private static List<String[]> properties(String keys, Object object)
  {
    List<String[]> properties = new ArrayList<>();
    for (String part : split(keys))
    {
      if (part.isBlank())
      {
        continue;
      }
      int equals = part.indexOf('=');
      if (equals < 0)
      {
        properties.add(new String[] {"name", Members.evaluate(part, object)});
      }
      else
      {
        properties.add(new String[] {part.substring(0, equals).trim(),
            Members.evaluate(part.substring(equals + 1), object)});
      }
    }
    return properties;
  }

  /** splits at the commas that are not within #{...} */
  private static List<String> split(String keys)
  {
    List<String> parts = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int pos = 0; pos < keys.length(); pos++)
    {
      char ch = keys.charAt(pos);
      if (ch == '{' && pos > 0 && keys.charAt(pos - 1) == '#')
      {
        depth++;
      }
      else if (ch == '}' && depth > 0)
      {
        depth--;
      }
      else if (ch == ',' && depth == 0)
      {
        parts.add(keys.substring(start, pos));
        start = pos + 1;
      }
    }
    parts.add(keys.substring(start));
    return parts;
  }

  private static int indexOutsideExpression(String text, char wanted)
  {
    int depth = 0;
    for (int pos = 0; pos < text.length(); pos++)
    {
      char ch = text.charAt(pos);
      if (ch == '{' && pos > 0 && text.charAt(pos - 1) == '#')
      {
        depth++;
      }
      else if (ch == '}' && depth > 0)
      {
        depth--;
      }
      else if (ch == wanted && depth == 0)
      {
        return pos;
      }
    }
    return -1;
  }

  private static String quoteIfNeeded(String value)
  {
    for (char ch : value.toCharArray())
    {
      if (ch == ',' || ch == '=' || ch == ':' || ch == '"' || ch == '*' || ch == '?' || ch == '\n')
      {
        return ObjectName.quote(value);
      }
    }
    return value;
  }
}
