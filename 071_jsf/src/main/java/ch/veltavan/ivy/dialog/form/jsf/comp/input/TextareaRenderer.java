/*
 * Renders a text area by loading its template and expanding it once with ten property strings,
 * covering value, label, row count, auto-resize flag and the shared behaviour, visibility, AJAX,
 * required-message and style entries.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.component.input.Textarea;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class TextareaRenderer extends JsfCompRendererImpl<Textarea> {

  public TextareaRenderer(RenderContext context, Textarea textarea) {
    super(context, textarea);
  }

  @Override
  public String render() {
    Textarea textarea = component();
    String template = TemplateStore.loadTemplate(textarea);
    return TemplateExpander.expand(template, properties(textarea));
  }

  private Map<String, String> properties(Textarea textarea) {
    var renderer = new BehaviourRenderer(context(), textarea);
    // getRows() goes into the map unchanged, so it must already be a non-null string; a null
    // getAutoResize() would throw on toString, and Map.of rejects any null value.
    return Map.of("id", id(), "label", unwrap(textarea.getLabel()), "value", unwrap(textarea.getValue()),
        "rows", textarea.getRows(),
        "autoResize", textarea.getAutoResize().toString(),
        "behaviour", renderer.behaviour(textarea),
        "visible", renderer.visible(textarea),
        "ajaxUpdate", renderer.ajaxUpdate(textarea),
        "requiredMessage", renderer.renderRequiredMessagePart(textarea),
        "styleClass", styleClass(textarea, options()));

  }
}
