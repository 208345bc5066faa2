/*
 * Renders a Layout by choosing a template named after its layout type. The template is filled with
 * id, justify-content, grid column count, behaviour and style class. The layout's rendered child
 * components are then inserted into the components slot, after the properties so that child markup
 * is not substituted.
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

  public LayoutRenderer(RenderContext context, Layout layout) {
    super(context, layout);
  }

  @Override
  public String render() {
    var layout = component();
    // A missing type falls back to GRID, so the template Layout_GRID is loaded.
    var type = Optional.ofNullable(layout.getType()).orElse(Layout.LayoutType.GRID);
    var template = TemplateStore.loadTemplate("Layout_" + type.name());
    template = TemplateExpander.expand(template, properties(layout));
    var components = new JsfContainerRenderer().renderComponentsOf(context().parent(layout));
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  /**
   * Enum values become CSS-style tokens. justifyContent is lower-cased and its underscores become
   * hyphens, so the default NORMAL gives "normal". gridColumns removes "grid" from the lower-cased
   * variant, so the default GRID2 gives "2".
   */
  private Map<String, String> properties(Layout layout) {
    return Map.of(
        "id", id(),
        "justifyContent", Optional.ofNullable(layout.getJustifyContent())
            .orElse(Layout.LayoutJustifyContent.NORMAL)
            .toString().toLowerCase()
            .replace("_", "-"),
        "gridColumns", Optional.ofNullable(layout.getGridVariant())
            .orElse(Layout.LayoutGridVariant.GRID2).toString().toLowerCase()
            .replace("grid", ""),
        "behaviour", new BehaviourRenderer(context(), layout).behaviour(layout),
        "styleClass", styleClass(layout, options()));
  }
}
