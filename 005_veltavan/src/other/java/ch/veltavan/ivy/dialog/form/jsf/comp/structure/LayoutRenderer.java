/*
 * Renders a layout container: the layout type, defaulting to GRID, selects the template, the
 * properties fill it, and the rendered child components are inserted at the components
 * placeholder.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.structure;

import ch.veltavan.ivy.dialog.form.component.structure.Layout;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.Optional;

public class LayoutRenderer extends JsfCompRendererImpl<Layout> {

  public LayoutRenderer(RenderContext context, Layout component) {
    super(context, component);
  }

  @Override
  public String render() {
    Layout component = component();
    var type = Optional.ofNullable(component.getType()).orElse(Layout.LayoutType.GRID);
    var template = TemplateStore.loadTemplate("Layout_" + type.name());
    template = TemplateExpander.expand(template, properties(component));

    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(component));
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Layout component) {
    // Enum values are turned into template text. justifyContent defaults to NORMAL and is
    // lowercased with underscores turned into hyphens, so a constant named A_B becomes "a-b".
    // gridColumns defaults to GRID2 and has "grid" removed after lowercasing, so with toString
    // left as the constant name it becomes "2".
    return Map.of(
            "id", id(),
            "justifyContent", Optional.ofNullable(component.getJustifyContent()).orElse(Layout.LayoutJustifyContent.NORMAL).toString().toLowerCase().replace("_", "-"),
            "gridColumns", Optional.ofNullable(component.getGridVariant()).orElse(Layout.LayoutGridVariant.GRID2).toString().toLowerCase().replace("grid", ""),
            "behaviour", new BehaviourRenderer(context(), component).behaviour(component),
            "styleClass", styleClass(component, options())
    );
  }
}
