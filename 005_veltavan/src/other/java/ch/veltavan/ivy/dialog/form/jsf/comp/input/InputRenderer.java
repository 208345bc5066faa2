/*
 * Renders an input component by nesting a type-specific template inside the component's base
 * template and filling both with one property map. A missing type falls back to TEXT, and the
 * type's name selects the inner template. For NUMBER inputs, the formatting attributes are built
 * as a single string.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.component.input.Input;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class InputRenderer extends JsfCompRendererImpl<Input> {

  public InputRenderer(RenderContext context, Input component) {
    super(context, component);
  }

  @Override
  public String render() {
    var input = component();
    var type = Optional.ofNullable(input.getType()).orElse(Input.InputType.TEXT);
    var inputTemplate = TemplateStore.loadTemplate("Input_" + type.name());

    var baseTemplate = TemplateStore.loadTemplate(input);
    // The inner template is spliced in at the input placeholder before expansion, so its own
    // placeholders are filled by the expand call that follows.
    var template = TemplateExpander.expandWithLineIndent(baseTemplate, "input", inputTemplate);
    return TemplateExpander.expand(template, properties(input));
  }

  private Map<String, String> properties(Input input) {
    var behaviour = new BehaviourRenderer(context(), input);
    // Map.of accepts at most ten pairs, all used here, and rejects null values. EMAIL always gets
    // the fixed required-message part, and an empty validation message falls back to "Invalid
    // E-Mail".
    return Map.of(
            "id", id(),
            "label", unwrap(input.getLabel()),
            "value", unwrap(input.getValue()),
            "behaviour", behaviour.behaviour(input),
            "visible", behaviour.visible(input),
            "ajaxUpdate", behaviour.ajaxUpdate(input),
            "requiredMessage", input.getType() == Input.InputType.EMAIL ? BehaviourRenderer.renderMessagePart(true) : behaviour.renderRequiredMessagePart(input),
            "emailValidationMessage", StringUtils.isEmpty(unwrap(input.getValidationMessage())) ? "Invalid E-Mail" : unwrap(input.getValidationMessage()),
            "numberFormatting", renderNumberFormatting(input),
            "styleClass", styleClass(input, options())
    );
  }


  private static String renderNumberFormatting(Input component) {
    if (component.getType() != Input.InputType.NUMBER) {
      return "";
    }

    ArrayList<String> props = new ArrayList<>();

    String decimalPlaces = component.getDecimalPlaces() != null && !component.getDecimalPlaces().isEmpty() ? "decimalPlaces=\"" + component.getDecimalPlaces() + "\"" : "";
    String symbol = component.getSymbol() != null && !component.getSymbol().isEmpty() ? "symbol=\"" + component.getSymbol() + "\"" : "";
    // symbolPosition is emitted only alongside a non-empty symbol; with decimalPlaces "2" and no
    // symbol, the result is just decimalPlaces="2".
    String symbolPosition = !symbol.isEmpty() && component.getSymbolPosition() != null? "symbolPosition=\"" + component.getSymbolPosition() + "\"" : "";

    props.add(decimalPlaces);
    props.add(symbol);
    props.add(symbolPosition);

    // Blank slots are dropped before joining, so attributes that are absent leave no extra spaces.
    return props.stream().filter(StringUtils::isNotBlank).collect(Collectors.joining(" "));
  }
}
