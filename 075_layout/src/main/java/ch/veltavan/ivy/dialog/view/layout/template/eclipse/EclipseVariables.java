/*
 * Answers questions about a template's variables by translating the template into a TemplateBuffer
 * on every call and searching the buffer's variables by exact name. findIndent takes the first
 * position of a variable in the translated text and keeps the text that precedes it on the same
 * line.
 */
package ch.veltavan.ivy.dialog.view.layout.template.eclipse;

import ch.veltavan.ivy.dialog.view.layout.template.JsfTemplate;
import ch.veltavan.util.StringUtil;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.TemplateVariable;

public class EclipseVariables implements JsfTemplate.TemplateVars {

  private final Template template;

  public EclipseVariables(Template template) {
    this.template = template;
  }

  @Override
  public boolean hasVar(String name) {
    return findVariable(name, translate().getVariables()).isPresent();
  }

  @Override
  public String findIndent(String varName) {
    // Example: translated text "<div>" plus a newline and two spaces, with the variable starting
    // at offset 8, leaves two spaces as the indent; an unknown variable yields "".
    var buffer = translate();
    return findVariable(varName, buffer.getVariables())
      .map(variable -> variable.getOffsets()[0])
      .map(offset -> StringUtils.substring(buffer.getString(), 0, offset))
      .map(before -> StringUtil.substringAfterLast(before, "\n"))
      .orElse("");
  }

  private TemplateBuffer translate() {
    var templateTranslator = new TemplateTranslator();
    try {
      return templateTranslator.translate(template);
    }
    catch (TemplateException ex) {
      // A template that cannot be translated surfaces as an IllegalStateException naming the
      // template.
      throw new IllegalStateException("Could not translate template '" + template.getName() + "'", ex);
    }
  }

  private static Optional<TemplateVariable> findVariable(String name, TemplateVariable[] variables) {
    for (TemplateVariable variable : variables) {
      if (name.equals(variable.getName())) {
        return Optional.of(variable);
      }
    }
    return Optional.empty();
  }

}
