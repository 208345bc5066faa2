/*
 * Renders a Panel much like a fieldset. Its component-specific template gets id, title, collapse
 * flags and behaviour, and the panel's rendered children are then inserted with line indentation
 * into the components slot.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Panel;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class PanelRenderer extends JsfCompRendererImpl<Panel> {

  public PanelRenderer(RenderContext context, Panel panel) {
    super(context, panel);
  }

  @Override
  public String render() {
    var panel = component();
    // The template is chosen from the panel component itself rather than from a fixed name.
    var template = TemplateStore.loadTemplate(panel);
    template = TemplateExpander.expand(template, properties(panel));
    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(panel));
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  /**
   * The panel label feeds the "title" placeholder. collapsed is reported as "false" whenever
   * collapsible is false, whatever the stored collapsed flag says.
   */
  private Map<String, String> properties(Panel panel) {
    return Map.of(
        "id", id(),
        "collapsible", String.valueOf(panel.getCollapsible()),
        "collapsed", panel.getCollapsible() ? String.valueOf(panel.getCollapsed()) : "false",
        "title", unwrap(panel.getLabel()),
        "behaviour", new BehaviourRenderer(context(), panel).behaviour(panel)
    );
  }
}
