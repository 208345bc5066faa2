/*
 * Holds a type name as a trimmed string and works out its parts by parsing that string. A name can
 * be built from a namespace and a simple name, or from a raw name plus parameter types, which are
 * joined into "Raw<A, B>". The raw type is the text before the first '<'. The simple name and the
 * package split that raw type at its last '.'. Parameters are found by splitting the text between
 * the first '<' and the final '>' on top-level commas, and each becomes a new instance parsed the
 * same way.
 */
package ch.veltavan.ivy.process.model.value.scripting;

import static java.lang.String.format;
import static java.util.stream.Collectors.joining;
import static org.apache.commons.lang3.StringUtils.contains;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.apache.commons.lang3.StringUtils.substringAfterLast;
import static org.apache.commons.lang3.StringUtils.substringBefore;
import static org.apache.commons.lang3.StringUtils.substringBeforeLast;
import static org.apache.commons.lang3.StringUtils.trim;

import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class QualifiedType extends SimpleValueObject<String>
{
  public static final QualifiedType EMPTY = new QualifiedType("");

  public QualifiedType(String fullQualifiedName)
  {
    // Every constructor path ends here, so " java.lang.String " is stored as "java.lang.String".
    // Parameters cut out by getParameters also lose the space after their comma.
    super(trim(fullQualifiedName));
  }

  public QualifiedType(String namespace, String simpleName)
  {
    this(qualify(namespace, simpleName));
  }

  public QualifiedType(String name, QualifiedType... params)
  {
    this(name, Arrays.asList(params));
  }
  
  public QualifiedType(String name, List<QualifiedType> params)
  {
    this(name + collectParameters(params));
  }

  private static String collectParameters(List<QualifiedType> params)
  {
    // A null or empty list adds nothing, so ("List", emptyList) gives plain "List" rather than
    // "List<>".
    if (params == null || params.isEmpty())
    {
      return "";
    }
    // Checked before joining, since mapping a null element to its name would fail partway through
    // the stream.
    if (params.stream().anyMatch(Objects::isNull))
    {
      throw new IllegalArgumentException("Generic must not contain any null parameter.");
    }
    
    return params.stream()
      .map(QualifiedType::getName)
      .collect(joining(", ", "<", ">"));
  }

  private static String qualify(String namespace, String simpleName)
  {
    // Only the simple name is checked. A null or empty namespace yields the simple name alone, and
    // ("java.util", "List") gives "java.util.List".
    if (contains(simpleName, "."))
    {
      throw new IllegalArgumentException(format("Simple name should not contain any package separator chars, but was %s", simpleName));
    }
    StringBuilder qualified = new StringBuilder();
    if (isNotEmpty(namespace))
    {
      qualified.append(namespace).append('.');
    }
    return qualified.append(simpleName).toString();
  }

  public String getName()
  {
    return getValue();
  }

  /**
   * The full name as given, e.g. "java.util.List<java.lang.String>"; the same as {@link #getName()}.
   */
  public String fullQualifiedName()
  {
    return getName();
  }

  public String getSimpleName()
  {
    // Uses the raw type so that dots inside parameters are ignored:
    // "java.util.Map<java.lang.String, X>" gives "Map".
    var rawType = getRawType();
    if (contains(rawType, "."))
    {
      return substringAfterLast(rawType, ".");
    }
    return rawType;
  }

  public String getGenericSimpleName()
  {
    StringBuilder name = new StringBuilder(getSimpleName());
    if (isGeneric())
    {
      // Parameters are simplified recursively, so "java.util.List<java.util.Map<a.B, c.D>>" gives
      // "List<Map<B, D>>".
      name.append(getParameters()
        .stream()
        .map(QualifiedType::getGenericSimpleName)
        .collect(joining(", ", "<", ">")));
    }
    return name.toString();
  }

  public String getRawType()
  {
    return substringBefore(getValue(), "<");
  }

  public boolean isGeneric()
  {
    // Both a '<' and a trailing '>' are required, so "List<String>x" is not generic.
    if (!getValue().contains("<") || !getValue().endsWith(">"))
    {
      return false;
    }
    return true;
  }

  public List<QualifiedType> getParameters()
  {
    if (!isGeneric())
    {
      return Collections.emptyList();
    }
  
    // parse parameters
    var parameterTypeNamesRaw = getValue().substring(getValue().indexOf("<")+1, getValue().length()-1);
    List<QualifiedType> params = new ArrayList<>();
    int last = 0;
    int open = 0;
    // open counts the nesting depth, so commas inside nested brackets stay within their parameter.
    // The text above splits into "String" and "List<Integer>".
    for (int i=0; i < parameterTypeNamesRaw.length(); i++)
    {
      var charAt = parameterTypeNamesRaw.charAt(i);
      if (charAt == '<')
      {
        open++;
      }
      else if (charAt == '>')
      {
        open--;
      }
      else if (charAt == ',' && open == 0)
      {
        params.add(new QualifiedType(parameterTypeNamesRaw.substring(last, i)));
        last = i + 1;
      }
    }
    // The text after the last top-level comma is always added, so "List<>" yields one parameter
    // with an empty name.
    params.add(new QualifiedType(parameterTypeNamesRaw.substring(last, parameterTypeNamesRaw.length())));
    return params;
  }

  public String getPackage()
  {
    var rawType = getRawType();
    if (!contains(rawType, "."))
    {
      return "";
    }
    return substringBeforeLast(rawType, ".");
  }

  public boolean isEmpty()
  {
    // Blank covers a null name as well, which trim leaves as null when the constructor is given
    // null.
    return StringUtils.isBlank(getName());
  }
}
