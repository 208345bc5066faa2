/*
 * Callback that takes a primitive boolean, so the value is not boxed.
 */
package ch.veltavan.util.function;

@FunctionalInterface
public interface BooleanConsumer
{
  void accept(boolean val);
}
