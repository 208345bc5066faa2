/*
 * Converts between java.util.Date and one Ivy value type T, and names the JSF converter types each
 * mapping allows and defaults to.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

public interface IJavaDateToIvyMapper<T> {
  
  public static final  String TYPE_DATE_AND_TIME = "both";
  public static final String TYPE_DATE ="date";
  public static final String TYPE_TIME = "time";
  public static final String[] ALL_TYPES = {TYPE_DATE_AND_TIME, TYPE_DATE, TYPE_TIME};
  
  T getAsIvyObject(java.util.Date date);

  Object getAsJavaDate(T object);
  
  String getDefaultType();
  
  String[] getSupportedTypes();
  
}
