/*
 * Produces item markup and a converter attribute from a SelectItems component for the radio and
 * select renderers. Each public method returns an empty string when its source is absent, so
 * callers can splice the result unconditionally.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.component.input.SelectItems;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfBaseRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SelectItemRenderer extends JsfBaseRendererImpl<SelectItems> {

  public SelectItemRenderer(JsfCompRendererImpl.RenderContext context, SelectItems items) {
    super(context, items);
  }

  public String renderStaticItems() {
    var staticItems = component().getStaticItems();
    if (staticItems == null || staticItems.isEmpty()) {
      return "";
    }

    // Each static item is expanded from the SelectItem_STATIC template, which is loaded again per
    // item, and the items are joined by newlines with no trailing one. Map.of rejects nulls, so an
    // item with a null label or value throws.
    return staticItems.stream()
        .map(SelectItemRenderer::renderStaticItem)
        .collect(Collectors.joining("\n"));
  }

  private static String renderStaticItem(SelectItems.SelectItem item) {
    String template = TemplateStore.loadTemplate("SelectItem_STATIC");
    return TemplateExpander.expand(template, Map.of(
        "itemLabel", item.getLabel(),
        "itemValue", item.getValue()
    ));
  }

  public String renderDynamicItems() {
    SelectItems items = component();
    if (StringUtils.isEmpty(unwrap(items.getDynamicItemsList()))) {
      return "";
    }

    String template = TemplateStore.loadTemplate("SelectItem_DYNAMIC");
    // Only the list is checked for emptiness; the label and value expressions are unwrapped as
    // they are, and Map.of throws if either unwraps to null.
    var props = Map.of(
        "itemsList", unwrap(items.getDynamicItemsList()),
        "itemLabel", unwrap(items.getDynamicItemsLabel()),
        "itemValue", unwrap(items.getDynamicItemsValue())
    );
    return TemplateExpander.expand(template, props);
  }

  /**
   * Emits the converter attribute only alongside a dynamic items list, using the same emptiness
   * test as renderDynamicItems.
   */
  public String renderConverter() {
    if (StringUtils.isEmpty(unwrap(component().getDynamicItemsList()))) {
      return "";
    }

    return "converter=\"ivy.ListItem\"";
  }

}
