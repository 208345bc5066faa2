// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.properties.celleditors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;

/** Reads the style attribute of an element as declarations that write back to the attribute. */
public final class CSSStyleDeclarationFactory
{
  private static final CSSStyleDeclarationFactory INSTANCE = new CSSStyleDeclarationFactory();

  private CSSStyleDeclarationFactory()
  {
  }

  public static CSSStyleDeclarationFactory getInstance()
  {
    return INSTANCE;
  }

  /** the declarations of the element's attribute; changes set the attribute (or remove it when empty) */
  public ICSSStyleDeclaration getStyleDeclaration(Element element, String attributeName)
  {
    return new AttributeStyleDeclaration(element, attributeName);
  }

  private static final class AttributeStyleDeclaration implements ICSSStyleDeclaration
  {
    private final Element element;
    private final String attributeName;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> priorities = new LinkedHashMap<>();

    AttributeStyleDeclaration(Element element, String attributeName)
    {
      this.element = element;
      this.attributeName = attributeName;
      parse(element.getAttribute(attributeName));
    }

    private void parse(String text)
    {
      values.clear();
      priorities.clear();
      if (text == null)
      {
        return;
      }
      for (String declaration : text.split(";"))
      {
        int colon = declaration.indexOf(':');
        if (colon <= 0)
        {
          continue;
        }
        String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
        String value = declaration.substring(colon + 1).trim();
        String priority = "";
        if (value.toLowerCase(Locale.ROOT).endsWith("!important"))
        {
          priority = "important";
          value = value.substring(0, value.length() - "!important".length()).trim();
        }
        values.put(name, value);
        priorities.put(name, priority);
      }
    }

    private void write()
    {
      String text = getCssText();
      if (text.isEmpty())
      {
        element.removeAttribute(attributeName);
      }
      else
      {
        element.setAttribute(attributeName, text);
      }
    }

    @Override
    public String getCssText()
    {
      StringBuilder builder = new StringBuilder();
      for (Map.Entry<String, String> entry : values.entrySet())
      {
        builder.append(entry.getKey()).append(": ").append(entry.getValue());
        if (!priorities.getOrDefault(entry.getKey(), "").isEmpty())
        {
          builder.append(" !").append(priorities.get(entry.getKey()));
        }
        builder.append("; ");
      }
      return builder.toString().trim();
    }

    @Override
    public void setCssText(String cssText) throws DOMException
    {
      parse(cssText);
      write();
    }

    @Override
    public String getPropertyValue(String propertyName)
    {
      return values.getOrDefault(propertyName.toLowerCase(Locale.ROOT), "");
    }

    @Override
    public CSSValue getPropertyCSSValue(String propertyName)
    {
      // Always null in this stub, while the DOM Level 2 CSS interface that this one extends gives
      // a CSSValue for any set property that is not a shorthand; here values come only as strings,
      // through getPropertyValue.
      return null;
    }

    @Override
    public String removeProperty(String propertyName) throws DOMException
    {
      String name = propertyName.toLowerCase(Locale.ROOT);
      String old = values.remove(name);
      priorities.remove(name);
      write();
      return old == null ? "" : old;
    }

    @Override
    public String getPropertyPriority(String propertyName)
    {
      return priorities.getOrDefault(propertyName.toLowerCase(Locale.ROOT), "");
    }

    @Override
    public void setProperty(String propertyName, String value, String priority) throws DOMException
    {
      String name = propertyName.toLowerCase(Locale.ROOT);
      if (value == null || value.isBlank())
      {
        values.remove(name);
        priorities.remove(name);
      }
      else
      {
        values.put(name, value.trim());
        priorities.put(name, priority == null ? "" : priority);
      }
      write();
    }

    @Override
    public int getLength()
    {
      return values.size();
    }

    @Override
    public String item(int index)
    {
      return index < 0 || index >= values.size() ? "" : new ArrayList<>(values.keySet()).get(index);
    }

    @Override
    public CSSRule getParentRule()
    {
      return null;
    }
  }
}
