package ch.veltavan.ivy.configuration.resolver.impl;

/**
 * Marker interface what {@code $(expression)} syntax is used in the framework.
 */
public interface ExpressionMarker
{
  static final String START = "${";
  static final String END = "}";

  /**
   * Very quick check if there is an <code>}(expression) marker present.
   * It is for performance relevant properties access. Do not use it in rude code.
   * <b>
   * Be a performance HERO!
   * </b>
   */
  static boolean isPresent(String value)
  {
      if (value == null)
        return false;
      // END is searched after START, so "a}${b}" returns true.
      int start = value.indexOf(START);

      if (start < 0)
        return false;

      int end = value.indexOf(END, start);

      if (end > start)
        return true;

     return false;
  }
}
