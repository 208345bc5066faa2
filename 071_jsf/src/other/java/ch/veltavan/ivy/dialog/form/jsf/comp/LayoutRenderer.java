/*
 * Renders a layout component as JSF markup, choosing the template by layout type. It fills the
 * template with id, content alignment, grid column count, behaviour and style class. The rendered
 * child components are then inserted at the components placeholder with line indentation.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import static ch.veltavan.ivy.dialog.form.component.Layout.LayoutType.GRID;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.component.Layout;
import ch.veltavan.ivy.dialog.form.component.Layout.LayoutGridVariant;
import ch.veltavan.ivy.dialog.form.component.Layout.LayoutJustifyContent;
import ch.veltavan.ivy.dialog.form.component.Layout.LayoutType;
import ch.veltavan.ivy.dialog.form.jsf.JsfContainerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.Optional;

public class LayoutRenderer extends JsfCompRendererImpl<Layout> {

  public LayoutRenderer(Container parent, Layout layout) {
    super(parent, layout);
  }

  @Override
  public String render() {
    Layout layout = component();
    // A layout without a type falls back to GRID, so the template loaded is then "Layout_GRID".
    LayoutType type = Optional.ofNullable(layout.getType()).orElse(GRID);
    String template = TemplateStore.loadTemplate("Layout_" + type.name());
    template = TemplateExpander.expand(template, properties(layout));
    String components = new JsfContainerRenderer().renderComponentsOf(layout);
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Layout layout) {
    // A missing justify-content defaults to NORMAL and a missing grid variant defaults to GRID2.
    // The column count is the lowercased variant text with "grid" removed, so a variant printing
    // as GRID2 becomes grid2 and then 2. The style class combines the layout with the renderer
    // options.
    return Map.of("id", id(),
        "justifyContent", Optional.ofNullable(layout.getJustifyContent()).orElse(LayoutJustifyContent.NORMAL).toString().toLowerCase(),
        "gridColumns", Optional.ofNullable(layout.getGridVariant()).orElse(LayoutGridVariant.GRID2).toString().toLowerCase().replace("grid", ""),
        "behaviour", BehaviourRenderer.render(layout),
        "styleClass", styleClass(layout, options()));
  }
}
