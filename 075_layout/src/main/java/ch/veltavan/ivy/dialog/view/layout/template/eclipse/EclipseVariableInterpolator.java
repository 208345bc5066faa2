/*
 * Expands an Eclipse template by evaluating it in a document context bound to one context type,
 * after registering the caller's values as context variables.
 */
package ch.veltavan.ivy.dialog.view.layout.template.eclipse;

import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;

class EclipseVariableInterpolator {

  private final TemplateContextType type;

  EclipseVariableInterpolator(EclipseEnv env, String contextId) {
    this(env.registry().getContextType(contextId));
  }

  EclipseVariableInterpolator(TemplateContextType type) {
    this.type = type;
  }

  /**
   * Each map entry is set as a context variable before evaluation, so the evaluation can draw on
   * it; any failure is rethrown unchecked and names the template.
   */
  String expand(Template template, Map<String, String> variables) {
    var context = getTemplateContext();
    variables.entrySet().forEach(et -> context.setVariable(et.getKey(), et.getValue()));
    try {
      TemplateBuffer buffer = context.evaluate(template);
      return buffer.getString();
    } catch (Exception ex) {
      throw new RuntimeException("Failed to expand template " + template, ex);
    }
  }

  DocumentTemplateContext getTemplateContext() {
    // A new empty document, with offset 0 and length 0, gives each expansion a fresh context with
    // no surrounding text.
    return new DocumentTemplateContext(type, new Document(), 0, 0);
  }

}
