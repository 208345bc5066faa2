/*
 * Appends the value through StringBuilder.append(Object), so null becomes the text null.
 */
package ch.veltavan.util.threadcontext.impl;

import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;

public class IvyThreadLocalDefaultFormatter implements IIvyThreadLocalFormatter {

  @Override
  public void format(Object value, StringBuilder builder) {
    builder.append(value);    
  }
  
}
