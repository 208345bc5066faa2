/*
 * Renders a button component to markup by filling the "Button" template with a property map. The
 * map is built in two layers: baseProperties supplies the values shared by buttons, and
 * specificProperties is laid over it, so a subclass can override either layer. buildStyleClassList
 * turns the variant, style and rounded flags into the CSS classes behind the styleClass entry.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import static ch.veltavan.ivy.dialog.form.jsf.ElExpressionUtil.warpInAttr;

import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class DefaultButtonRenderer extends JsfCompRendererImpl<Button> {

  public DefaultButtonRenderer(RenderContext context, Button component) {
    super(context, component);
  }

  @Override
  public String render() {
    String template = TemplateStore.loadTemplate("Button");
    return TemplateExpander.expand(template, properties());
  }

  /**
   * Copying into a HashMap is needed because Map.ofEntries gives an immutable map, and putAll
   * makes specificProperties win on any key that both layers share.
   */
  protected Map<String, String> properties() {
    HashMap<String, String> props = new HashMap<>(baseProperties());
    props.putAll(specificProperties());
    return props;
  }

  protected Map<String, String> baseProperties() {
    return Map.ofEntries(
            Map.entry("id", id()),
            Map.entry("name", warpInAttr("value", unwrap(component().getName()).isEmpty() ? "" : unwrap(component().getName()))),
            Map.entry("icon", warpInAttr("icon", component().getIcon())),
            Map.entry("behaviour", new BehaviourRenderer(context(), component()).behaviour(component())),
            Map.entry("processSelf", warpInAttr("process", component().getProcessOnlySelf() ? "@this" : ""))
    );
  }

  protected Map<String, String> specificProperties() {
    return Map.ofEntries(
            Map.entry("tag", "commandButton"),
            Map.entry("styleClass", warpInAttr("styleClass", styleClass(component(), options(), buildStyleClassList(component())))),
            Map.entry("action", warpInAttr("actionListener", unwrap(component().getAction()))),
            Map.entry("update", warpInAttr("update", "@form"))
    );
  }
  /**
   * Classes come in the fixed order variant, style, rounded, and nulls are dropped, so a SOLID,
   * non-rounded button yields a single class: "ui-button-" followed by its lowercased variant
   * name.
   */
  public static List<String> buildStyleClassList(Button component) {
    return Stream.of(
              "ui-button-" + component.getVariant().name().toLowerCase(),
              Button.ButtonStyle.SOLID.equals(component.getStyle()) ? null : "ui-button-" + component.getStyle().name().toLowerCase(),
              component.getRounded() ? "rounded-button" : null
    ).filter(Objects::nonNull).toList();
  }
}
