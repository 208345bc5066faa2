/*
 * Renders a combobox component: its template is loaded and expanded once with twelve property
 * strings drawn from the component and from a BehaviourRenderer built on the same context. The
 * complete method is unwrapped and then passed through ElExpressionUtil.warpInAttr under the
 * attribute name completeMethod.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import static java.util.Map.entry;

import ch.veltavan.ivy.dialog.form.component.input.Combobox;
import ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class ComboboxRenderer extends JsfCompRendererImpl<Combobox> {

  public ComboboxRenderer(RenderContext context, Combobox component) {
    super(context, component);
  }

  @Override
  public String render() {
    Combobox combobox = component();
    String template = TemplateStore.loadTemplate(combobox);
    return TemplateExpander.expand(template, properties(combobox));
  }

  private Map<String, String> properties(Combobox combobox) {
    var renderer = new BehaviourRenderer(context(), combobox);
    // Map.ofEntries takes any number of pairs, unlike the ten that Map.of overloads accept; like
    // Map.of it rejects null values, so itemLabel and itemValue, which are taken without unwrap,
    // must not be null.
    return Map.ofEntries(entry("id", id()),
        entry("value", unwrap(combobox.getValue())),
        entry("label", unwrap(combobox.getLabel())),
        entry("completeMethod", ElExpressionUtil.warpInAttr("completeMethod", unwrap(combobox.getCompleteMethod()))),
        entry("itemLabel", combobox.getItemLabel()),
        entry("itemValue", combobox.getItemValue()),
        entry("withDropdown", combobox.getWithDropdown().toString()),
        entry("behaviour", renderer.behaviour(combobox)),
        entry("visible", renderer.visible(combobox)),
        entry("ajaxUpdate", renderer.ajaxUpdate(combobox)),
        entry("requiredMessage", renderer.renderRequiredMessagePart(combobox)),
        entry("styleClass", styleClass(combobox, options())));
  }
}
