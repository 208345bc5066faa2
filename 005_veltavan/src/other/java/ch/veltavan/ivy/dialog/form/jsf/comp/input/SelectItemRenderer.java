/*
 * Produces markup fragments for select options rather than one whole component: static items from
 * the component's list, a dynamic item block driven by a list expression, and a converter
 * attribute. renderDynamicItems and renderConverter test the same dynamic-list value, so the
 * converter appears exactly when the dynamic block does.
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

  public SelectItemRenderer(JsfCompRendererImpl.RenderContext context, SelectItems component) {
    super(context, component);
  }

  public String renderStaticItems() {
    var staticItems = component().getStaticItems();

    // A null list and an empty list both give an empty string; otherwise each item becomes one
    // expanded template, and the results are joined by newlines.
    if (staticItems == null || staticItems.isEmpty()) {
      return "";
    }

    return staticItems.stream()
            .map(SelectItemRenderer::renderStaticItem)
            .collect(Collectors.joining("\n"));
  }

  private static String renderStaticItem(SelectItems.SelectItem item) {
      // The template is loaded once per item, and Map.of throws if an item's label or value is
      // null.
      var template = TemplateStore.loadTemplate("SelectItem_STATIC");
      return TemplateExpander.expand(
          template,
          Map.of(
              "itemLabel", item.getLabel(),
              "itemValue", item.getValue()));
  }

  public String renderDynamicItems() {
    var items = component();

    // An empty list expression skips the whole block, so the label and value expressions are then
    // not used.
    if (StringUtils.isEmpty(unwrap(items.getDynamicItemsList()))) {
      return "";
    }

    var template = TemplateStore.loadTemplate("SelectItem_DYNAMIC");
    var props = Map.of(
            "itemsList", unwrap(items.getDynamicItemsList()),
            "itemLabel", unwrap(items.getDynamicItemsLabel()),
            "itemValue", unwrap(items.getDynamicItemsValue())
    );

    return TemplateExpander.expand(template, props);
  }

  public String renderConverter() {
    SelectItems component = component();
    // if there are dynamic items, add ivy converter
    if(StringUtils.isEmpty(unwrap(component.getDynamicItemsList()))) {
      return "";
    }
    return "converter=\"ivy.ListItem\"";
  }

}
