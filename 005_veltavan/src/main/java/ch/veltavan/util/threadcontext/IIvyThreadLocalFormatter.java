/*
 * Appends a textual form of one thread local value to a builder.
 */
package ch.veltavan.util.threadcontext;

@FunctionalInterface
public interface IIvyThreadLocalFormatter {
  public void format(Object value, StringBuilder builder);
}
