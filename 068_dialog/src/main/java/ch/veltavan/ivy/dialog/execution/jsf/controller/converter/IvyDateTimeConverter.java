package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import ch.veltavan.ivy.scripting.objects.DateTime;

/**
 * Specialized converter that can handle Ivy DateTime values.
 * 
 */
public class IvyDateTimeConverter extends AbstractIvyDateTimeConverter<DateTime> {

  public IvyDateTimeConverter() {
    // Defaults to "both", and setType accepts every type in ALL_TYPES.
    super(JavaDateToIvyMappers.DATE_TIME);
  }

}
