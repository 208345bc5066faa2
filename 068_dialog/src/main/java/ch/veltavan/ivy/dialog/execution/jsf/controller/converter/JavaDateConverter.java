package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

/**
 * Specialized converter that can handle java.util.Date values.
 * 
 */
public class JavaDateConverter extends AbstractIvyDateTimeConverter<Object> {

  public JavaDateConverter() {
    super(JavaDateToIvyMappers.DUMMY);
  }

}
