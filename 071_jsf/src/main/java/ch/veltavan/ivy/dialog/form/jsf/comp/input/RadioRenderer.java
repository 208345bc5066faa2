/*
 * Renders a radio group: the component's template first receives static and dynamic item markup
 * from SelectItemRenderer at the staticItems and dynamicItems placeholders, each spliced with line
 * indentation, and the result is then expanded with the radio's property strings.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import static java.util.Map.entry;

import ch.veltavan.ivy.dialog.form.component.input.Radio;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class RadioRenderer extends JsfCompRendererImpl<Radio> {

  public RadioRenderer(RenderContext context, Radio radio) {
    super(context, radio);
  }

  @Override
  public String render() {
    Radio radio = component();
    String template = TemplateStore.loadTemplate(radio);
    template = TemplateExpander.expandWithLineIndent(template, "staticItems",
        new SelectItemRenderer(context(), radio).renderStaticItems());
    template = TemplateExpander.expandWithLineIndent(template, "dynamicItems",
        new SelectItemRenderer(context(), radio).renderDynamicItems());

    return TemplateExpander.expand(template, properties(radio));
  }

  private Map<String, String> properties(Radio radio) {
    // Only an orientation whose enum name equals vertical exactly maps to pageDirection; every
    // other name, including one differing only in case, maps to lineDirection. A null orientation
    // would throw.
    String orientation = "vertical".equals(radio.getOrientation().name()) ? "pageDirection" : "lineDirection";
    var renderer = new BehaviourRenderer(context(), radio);

    // The converter entry is non-empty only when a dynamic items list is set.
    return Map.ofEntries(
        entry("id", id()),
        entry("value", unwrap(radio.getValue())),
        entry("label", unwrap(radio.getLabel())),
        entry("orientation", orientation),
        entry("converter", new SelectItemRenderer(context(), radio).renderConverter()),
        entry("behaviour", renderer.behaviour(radio)),
        entry("visible", renderer.visible(radio)),
        entry("ajaxUpdate", renderer.ajaxUpdate(radio)),
        entry("requiredMessage", renderer.renderRequiredMessagePart(radio)),
        entry("styleClass", styleClass(radio, options())));
  }

}
