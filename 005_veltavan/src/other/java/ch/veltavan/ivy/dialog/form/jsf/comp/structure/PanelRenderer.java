/*
 * Renders a panel from the template loaded through the overload that takes the panel component,
 * filling in id, title, collapse flags and behaviour. It then inserts the rendered children at the
 * components placeholder.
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

  public PanelRenderer(RenderContext context, Panel component) {
    super(context, component);
  }

  @Override
  public String render() {
    var panel = component();
    String template = TemplateStore.loadTemplate(panel);
    template = TemplateExpander.expand(template, properties(panel));

    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(panel));
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Panel panel) {
    // The title placeholder is fed from the panel's label, and collapsed stays "false" unless the
    // panel is collapsible, whatever the stored collapsed flag says.
    return Map.of(
        "id", id(),
        "collapsible", String.valueOf(panel.getCollapsible()),
        "collapsed", panel.getCollapsible() ? String.valueOf(panel.getCollapsed()) : "false",
        "title", unwrap(panel.getLabel()),
        "behaviour", new BehaviourRenderer(context(), panel).behaviour(panel));
  }
}
