/*
 * Renders a Composite component by loading its template and filling in the id, name, startMethod
 * and parameters. Each attribute either ends with a space or is dropped entirely when blank.
 * Parameters become key="value" pairs after the row-expression rewriting.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.Composite;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CompositeRenderer extends JsfCompRendererImpl<Composite>
{
  public CompositeRenderer(RenderContext context, Composite composite)
  {
    super(context, composite);
  }

  @Override
  public String render()
  {
    var component = component();
    var template = TemplateStore.loadTemplate(component);
    return TemplateExpander.expand(template, properties(component));
  }

  private Map<String, String> properties(Composite component)
  {
    return Map.of(
        "id", attribute("id", id()),
        "name", component.getName(),
        "method", attribute("startMethod", component.getStartMethod()),
        "params", expand(component.getParameters()));
  }

  private static String attribute(String attribute, String value)
  {
    if(StringUtils.isBlank(value))
      return "";
    // The trailing space lets the template place attributes back to back; ("startMethod", "start")
    // gives startMethod="start" followed by a space.
    return attribute + '=' + "\"" + value + "\"" +" ";
  }

  private String expand(Map<String, FormExpression> params)
  {
    return params.entrySet().stream()
            .map(entry -> {
              // The blank check uses the raw expression, while the emitted value is the unwrapped
              // one.
              if(StringUtils.isBlank(entry.getValue().expression()))
                return "";
              else if (entry.getValue().expression().contains("\""))
                return entry.getKey() + "='" + unwrap(entry.getValue()) + "'";
              else
                return entry.getKey() + "=\"" + unwrap(entry.getValue()) + "\"";
            })
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.joining(" "));
  }
}
