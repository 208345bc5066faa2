/*
 * Wraps one template element and exposes its "name" attribute, the placeholders in its text, and
 * text expansion. Both variables and interpolate reread the element's full text content each call,
 * which concatenates all descendant text, so each placeholder has the form ${name}.
 */
package ch.veltavan.ivy.dialog.view.layout.template.resource;

import ch.veltavan.ivy.dialog.view.layout.template.JsfTemplate;

import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Element;

/**
 * {@link JsfTemplate} as parsed from a {@link Element} of an XML document.
 */
public class XmlTemplate implements JsfTemplate
{
  private final Element template;

  public XmlTemplate(Element template)
  {
    this.template = template;
  }

  @Override
  public String name()
  {
    return template.getAttribute("name");
  }

  @Override
  public TemplateVars variables()
  {
    return new XmlTemplateVars(template.getTextContent());
  }

  @Override
  public String interpolate(Map<String, String> vars)
  {
    // Placeholders with no entry in vars are left in the output unchanged.
    return expand(template.getTextContent(), vars);
  }

  private static String expand(String rawTemplate, Map<String, String> variables)
  {
    String expanded = rawTemplate;
    for (var entry : variables.entrySet())
    {
      String varName = XmlTemplateVars.toVarKey(entry.getKey());
      // Replaces every literal occurrence of the key. For example, {children=<p/>} turns
      // "<a>${children}</a>" into "<a><p/></a>". A value that itself contains ${x} may be replaced
      // again by a later entry, depending on the map's iteration order.
      expanded = expanded.replace(varName, entry.getValue());
    }
    return expanded;
  }

  private static class XmlTemplateVars implements TemplateVars
  {
    private static final String START = "${";
    private static final String END = "}";
    private final String template;

    public XmlTemplateVars(String template)
    {
      this.template = template;
    }

    @Override
    public boolean hasVar(String name)
    {
      // Plain substring test, so it is true wherever the exact "${name}" text appears.
      return template.contains(toVarKey(name));
    }

    @Override
    public String findIndent(String varName)
    {
      final String varKey = toVarKey(varName);
      Optional<String> varLine = template.lines().filter(line -> line.contains(varKey)).findFirst();
      // Takes everything before the first placeholder on the first matching line, which is not
      // only whitespace. "    ${children}" gives four spaces, but "  <x>${children}" gives "
      // <x>". It returns "" if no line holds the placeholder.
      return varLine.map(line -> line.substring(0, line.indexOf(varKey))).orElse("");
    }

    private static String toVarKey(String key)
    {
      return START + key + END;
    }
  }
}
