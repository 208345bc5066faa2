/*
 * Renders a date picker by expanding its loaded template with ten property strings, including a
 * display pattern built from the component's date pattern and, when time is shown, its time
 * pattern.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.input;

import ch.veltavan.ivy.dialog.form.component.input.DatePicker;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class DatePickerRenderer extends JsfCompRendererImpl<DatePicker> {

  public DatePickerRenderer(RenderContext context, DatePicker datepicker) {
    super(context, datepicker);
  }

  @Override
  public String render() {
    DatePicker datepicker = component();
    String template = TemplateStore.loadTemplate(datepicker);
    return TemplateExpander.expand(template, properties(datepicker));
  }

  private Map<String, String> properties(DatePicker datepicker) {
    // With showTime true the two patterns are joined by one space, e.g. date pattern dd.MM.yyyy
    // and time pattern HH:mm give dd.MM.yyyy HH:mm; with false only the date pattern is used. A
    // null getShowTime() would fail on unboxing.
    String pattern = datepicker.getDatePattern() + (datepicker.getShowTime() ? " " + datepicker.getTimePattern() : "");
    var renderer = new BehaviourRenderer(context(), datepicker);
    return Map.of("id", id(),
        "label", unwrap(datepicker.getLabel()),
        "value", unwrap(datepicker.getValue()),
        "pattern", pattern,
        "showTime", datepicker.getShowTime().toString(),
        "behaviour", renderer.behaviour(datepicker),
        "visible", renderer.visible(datepicker),
        "ajaxUpdate", renderer.ajaxUpdate(datepicker),
        "requiredMessage", renderer.renderRequiredMessagePart(datepicker),
        "styleClass", styleClass(datepicker, options()));
  }

}
