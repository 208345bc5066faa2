/*
 * Registers listeners for changes of a bound key: the to* methods take a listener for text, int,
 * long, boolean or a given class, toAnyChange and toChangedKeys take change-wide listeners, and
 * every registration returns a handle that unbind accepts.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.util.function.BooleanConsumer;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

public interface IConfigBinder {

  IConfigBindHandle to(Consumer<String> onChange);

  IConfigBindHandle toInt(IntConsumer onChange);

  IConfigBindHandle toLong(LongConsumer onChange);

  IConfigBindHandle toBoolean(BooleanConsumer onChange);

  <T> IConfigBindHandle to(Consumer<T> onChange, Class<T> type);

  IConfigBindHandle toAnyChange(Runnable onAnyChange);

  IConfigBindHandle toChangedKeys(Consumer<Set<String>> onChange);

  void unbind(IConfigBindHandle handle);

}
