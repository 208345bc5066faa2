package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import ch.veltavan.ivy.scripting.objects.Date;

/**
 * Specialized converter that can handle Ivy Date values.
 * 
 */
public class IvyDateConverter extends AbstractIvyDateTimeConverter<Date> {
  
  public IvyDateConverter() {
    // Defaults to "date", and setType accepts only "date".
    super(JavaDateToIvyMappers.DATE);
  }

}
