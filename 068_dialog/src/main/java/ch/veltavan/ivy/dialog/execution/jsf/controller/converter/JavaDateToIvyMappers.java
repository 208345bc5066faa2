/*
 * Holds one shared, stateless instance of each mapper. The Ivy mappers wrap a java.util.Date
 * through the Ivy type's constructor and unwrap it with toJavaDate. DUMMY passes values through
 * both ways. Each mapper also sets which converter types its converters accept.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

public class JavaDateToIvyMappers {

  public static final IJavaDateToIvyMapper<DateTime> DATE_TIME = new DateTimeMapper();
  public static final IJavaDateToIvyMapper<Date> DATE = new DateMapper();
  public static final IJavaDateToIvyMapper<Time> TIME = new TimeMapper();
  public static final IJavaDateToIvyMapper<Object> DUMMY = new DummyMapper();

  /**
   * Only "time" is allowed, so setType("date") on a converter using this mapper throws.
   */
  private static class TimeMapper implements IJavaDateToIvyMapper<Time> {

    @Override
    public Time getAsIvyObject(java.util.Date javaDate) {
      return new Time(javaDate);
    }

    @Override
    public java.util.Date getAsJavaDate(Time object) {
      return object.toJavaDate();
    }

    @Override
    public String getDefaultType() {
      return TYPE_TIME;
    }

    @Override
    public String[] getSupportedTypes() {
      return new String[] { TYPE_TIME };
    }

  }

  /**
   * A DateTime can be shown as date, time or both, defaulting to both.
   */
  private static class DateTimeMapper implements IJavaDateToIvyMapper<DateTime> {

    @Override
    public DateTime getAsIvyObject(java.util.Date javaDate) {
      return new DateTime(javaDate);
    }

    @Override
    public java.util.Date getAsJavaDate(DateTime object) {
      return object.toJavaDate();
    }

    @Override
    public String getDefaultType() {
      return TYPE_DATE_AND_TIME;
    }

    @Override
    public String[] getSupportedTypes() {
      return ALL_TYPES;
    }

  }

  /**
   * Only "date" is allowed.
   */
  private static class DateMapper implements IJavaDateToIvyMapper<Date> {

    @Override
    public Date getAsIvyObject(java.util.Date javaDate) {
      return new Date(javaDate);
    }

    @Override
    public java.util.Date getAsJavaDate(Date object) {
      return object.toJavaDate();
    }

    @Override
    public String getDefaultType() {
      return TYPE_DATE;
    }

    @Override
    public String[] getSupportedTypes() {
      return new String[] { TYPE_DATE };
    }

  }

  /**
   * Passes values through in both directions and allows every type. Because the default is "date",
   * a java.util.Date with no explicit type is formatted as a date only.
   */
  private static class DummyMapper implements IJavaDateToIvyMapper<Object> {

    @Override
    public Object getAsIvyObject(java.util.Date javaDate) {
      return javaDate;
    }

    @Override
    public Object getAsJavaDate(Object object) {
      return object;
    }

    @Override
    public String getDefaultType() {
      return TYPE_DATE;
    }

    @Override
    public String[] getSupportedTypes() {
      return ALL_TYPES;
    }

  }

}
