/*
 * Renders a panel component as JSF markup. The template is looked up from the panel object itself
 * and filled with its id, collapse state, title and behaviour. The rendered child components are
 * then inserted at the components placeholder with line indentation.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.component.Panel;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class PanelRenderer extends JsfCompRendererImpl<Panel> {

  public PanelRenderer(Container parent, Panel panel) {
    super(parent, panel);
  }

  @Override
  public String render() {
    Panel panel = component();
    String template = TemplateStore.loadTemplate(panel);
    template = TemplateExpander.expand(template, properties(panel));
    String components = new JsfContainerRenderer().renderComponentsOf(panel);
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Panel panel) {
    // Collapsed is forced to "false" unless the panel is collapsible. Map.of rejects null values,
    // so a null title fails here.
    return Map.of("id", id(),
        "collapsible", String.valueOf(panel.getCollapsible()),
        "collapsed", panel.getCollapsible() ? String.valueOf(panel.getCollapsed()) : "false",
        "title", panel.getTitle(),
        "behaviour", BehaviourRenderer.render(panel));
  }
}
