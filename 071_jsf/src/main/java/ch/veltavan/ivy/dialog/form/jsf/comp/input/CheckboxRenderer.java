/*
 * Renders a checkbox component by loading its template and filling the template's placeholders
 * from a map of property strings. Value, label, behaviour, AJAX update and style class go in;
 * unlike most input renderers here it supplies no visible or required-message entry.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.component.input.Checkbox;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class CheckboxRenderer extends JsfCompRendererImpl<Checkbox> {

  public CheckboxRenderer(RenderContext context, Checkbox checkbox) {
    super(context, checkbox);
  }

  @Override
  public String render() {
    Checkbox checkbox = component();
    String template = TemplateStore.loadTemplate(checkbox);
    return TemplateExpander.expand(template, properties(checkbox));
  }

  private Map<String, String> properties(Checkbox checkbox) {
    var renderer = new BehaviourRenderer(context(), checkbox);
    // Map.of rejects null values and duplicate keys, so every call here must return a non-null
    // string.
    return Map.of("id", id(), "selected", unwrap(checkbox.getValue()),
        "label", unwrap(checkbox.getLabel()),
        "behaviour", renderer.behaviour(checkbox),
        "ajaxUpdate", renderer.ajaxUpdate(checkbox),
        "styleClass", styleClass(checkbox, options()));
  }

}
