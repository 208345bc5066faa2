/*
 * Adapts an Eclipse Template and its context type to JsfTemplate. The name comes straight from the
 * template, expansion goes to a fresh EclipseVariableInterpolator bound to the stored type, and
 * variable queries go to a new EclipseVariables on each call.
 */
package ch.veltavan.ivy.dialog.view.layout.template.eclipse;

import ch.veltavan.ivy.dialog.view.layout.template.JsfTemplate;

import java.util.Map;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;

public class EclipseTemplate implements JsfTemplate {

  private final Template template;
  private final TemplateContextType type;

  public EclipseTemplate(Template template, TemplateContextType type) {
    this.template = template;
    this.type = type;
  }

  @Override
  public String name() {
    return template.getName();
  }

  @Override
  public String interpolate(Map<String, String> vars) {
    return new EclipseVariableInterpolator(type)
        .expand(template, vars);
  }

  @Override
  public TemplateVars variables() {
    return new EclipseVariables(template);
  }

}
