/*
 * Renders a select menu like the radio renderer but without orientation: static and dynamic item
 * markup from SelectItemRenderer is spliced into the template at the staticItems and dynamicItems
 * placeholders with line indentation, then nine property strings are expanded.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import static java.util.Map.entry;

import ch.veltavan.ivy.dialog.form.component.input.Select;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class SelectRenderer extends JsfCompRendererImpl<Select> {

  public SelectRenderer(RenderContext context, Select selectOneMenu) {
    super(context, selectOneMenu);
  }

  @Override
  public String render() {
    Select select = component();
    String template = TemplateStore.loadTemplate(select);
    // Items are inserted before properties are expanded; each insertion creates its own
    // SelectItemRenderer over the same component and context.
    template = TemplateExpander.expandWithLineIndent(template, "staticItems",
        new SelectItemRenderer(context(), select).renderStaticItems());
    template = TemplateExpander.expandWithLineIndent(template, "dynamicItems",
        new SelectItemRenderer(context(), select).renderDynamicItems());

    return TemplateExpander.expand(template, properties(select));
  }

  private Map<String, String> properties(Select select) {
    var renderer = new BehaviourRenderer(context(), select);
    // The converter entry comes from SelectItemRenderer and is empty unless a dynamic items list
    // is set, the same condition under which dynamic items are rendered.
    return Map.ofEntries(
        entry("id", id()),
        entry("value", unwrap(select.getValue())),
        entry("label", unwrap(select.getLabel())),
        entry("converter", new SelectItemRenderer(context(), select).renderConverter()),
        entry("behaviour", renderer.behaviour(select)),
        entry("visible", renderer.visible(select)),
        entry("ajaxUpdate", renderer.ajaxUpdate(select)),
        entry("requiredMessage", renderer.renderRequiredMessagePart(select)),
        entry("styleClass", styleClass(select, options())));
  }

}
