// Stand-in for the Eclipse CSS tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.css.core.internal.util.declaration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;

/** The properties of a style being edited: read from a declaration, changed, then applied to one. */
public class CSSPropertyContext
{
  private final Map<String, String> properties = new LinkedHashMap<>();
  private final Set<String> modified = new LinkedHashSet<>();

  public CSSPropertyContext(ICSSStyleDeclaration declaration)
  {
    if (declaration != null)
    {
      for (int i = 0; i < declaration.getLength(); i++)
      {
        String name = declaration.item(i);
        properties.put(name, declaration.getPropertyValue(name));
      }
    }
  }

  public String get(String propertyName)
  {
    return properties.getOrDefault(propertyName, "");
  }

  /** sets a property (an empty value removes it) and marks it changed */
  public void set(String propertyName, String value)
  {
    if (!value.equals(get(propertyName)))
    {
      if (value.isEmpty())
      {
        properties.remove(propertyName);
      }
      else
      {
        properties.put(propertyName, value);
      }
      modified.add(propertyName);
    }
  }

  public Set<String> getPropertyNames()
  {
    return properties.keySet();
  }

  public boolean isModified()
  {
    return !modified.isEmpty();
  }

  /** writes the changed properties to the declaration */
  public void applyModified(ICSSStyleDeclaration declaration)
  {
    for (String name : modified)
    {
      String value = get(name);
      if (value.isEmpty())
      {
        declaration.removeProperty(name);
      }
      else
      {
        declaration.setProperty(name, value, "");
      }
    }
  }
}
