package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import ch.veltavan.ivy.scripting.objects.Time;

/**
 * Specialized converter that can handle Ivy Time values.
 * 
 */
public class IvyTimeConverter extends AbstractIvyDateTimeConverter<Time> {

  public IvyTimeConverter() {
    super(JavaDateToIvyMappers.TIME);
  }

}
