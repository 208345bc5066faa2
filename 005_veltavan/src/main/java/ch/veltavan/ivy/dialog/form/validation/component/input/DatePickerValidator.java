/*
 * Checks a form date picker. It runs expression checks on the label, value, date pattern and time
 * pattern, and the value must resolve to one of the date and time classes in ALL_DATE_TYPES. It
 * then warns about missing patterns and a blank value. Whether a date or time pattern is needed
 * depends on the showTime flag.
 */
package ch.veltavan.ivy.dialog.form.validation.component.input;

import static ch.veltavan.ivy.java.config.index.JavaClassName.ofClass;

import ch.veltavan.ivy.dialog.form.component.input.DatePicker;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.ComponentValidatorRegistry.ComponentValidator;
import ch.veltavan.ivy.dialog.form.validation.component.ExpressionPropertyValidator;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;

public class DatePickerValidator implements ComponentValidator {

  private final DatePicker datePicker;

  public DatePickerValidator(DatePicker datePicker) {
    this.datePicker = datePicker;
  }

  @Override
  public void validate(FormValidationContext context, Path path) {
    new ExpressionPropertyValidator(context, path.add("label")).validate(datePicker.getLabel().expression());
    new ExpressionPropertyValidator(context, path.add("value"))
      .expectTypes(ALL_DATE_TYPES)
      .validate(datePicker.getValue().expression());
    new ExpressionPropertyValidator(context, path.add("datePattern")).validate(datePicker.getDatePattern());
    new ExpressionPropertyValidator(context, path.add("timePattern")).validate(datePicker.getTimePattern());
    validateDatePattern(context, path.add("datePattern"), datePicker.getDatePattern(), datePicker
      .getTimePattern(), datePicker.getShowTime());
    validateTimePattern(context, path.add("timePattern"), datePicker.getTimePattern(), datePicker.getShowTime());
    validateValue(context, path);
  }
  
  private void validateDatePattern(FormValidationContext context, Path path, String datePattern, String timePattern, Boolean showTime) {
    // With showTime false, an empty date pattern warns. With showTime true, this warns only when
    // both patterns are empty, so a time pattern alone is enough here. Because isEmpty is used, a
    // whitespace-only pattern counts as defined.
    if ((!showTime && StringUtils.isEmpty(datePattern)) ||
        (showTime && StringUtils.isEmpty(timePattern) && StringUtils.isEmpty(datePattern))) {
      context.result().add(ProjectValidatorResult.Message.warn(path)
        .text("No Pattern is defined"));
    }
  }
  
  private void validateTimePattern(FormValidationContext context, Path path, String timePattern, Boolean showTime) {
    // With showTime true and only a date pattern set, this warning fires while the date-pattern
    // check above stays silent.
    if (showTime && StringUtils.isEmpty(timePattern)) {
      context.result().add(ProjectValidatorResult.Message.warn(path)
        .text("No Time Pattern is defined"));
    }
  }

  /**
   * Accepted types for the value expression: the scripting Date, plus the standard java.util,
   * java.time and java.sql date and timestamp classes.
   */
  private static final JavaClassName[] ALL_DATE_TYPES =
    {ofClass(ch.veltavan.ivy.scripting.objects.Date.class),
     ofClass(java.util.Date.class),
     ofClass(LocalDate.class),
     ofClass(LocalDateTime.class),
     ofClass(Instant.class),
     ofClass(java.sql.Date.class),
     ofClass(java.sql.Timestamp.class)};
  
  private void validateValue(FormValidationContext context, Path path) {
    if (StringUtils.isBlank(datePicker.getValue().expression())) {
      context.result().add(ProjectValidatorResult.Message.warn(path, "value")
        .text("Value should not be empty"));
    }
  }
  
}
