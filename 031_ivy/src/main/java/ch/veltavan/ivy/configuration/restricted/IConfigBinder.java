/*
 * Registers listeners on one configuration key, each variant delivering changes in a different
 * form: a string, int, long, boolean, map, value converted to a given class, a plain signal, or
 * the set of changed keys. Each registration returns a handle that unbind removes again.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.util.function.BooleanConsumer;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

public interface IConfigBinder
{

  IConfigBindHandle to(Consumer<String> changeListener);

  IConfigBindHandle toInt(IntConsumer changeListener);

  IConfigBindHandle toLong(LongConsumer changeListener);

  IConfigBindHandle toBoolean(BooleanConsumer changeListener);

  IConfigBindHandle toMap(Consumer<Map<String, String>> changeListener);

  <T> IConfigBindHandle to(Consumer<T> changeListener, Class<T> clazz);

  IConfigBindHandle toAnyChange(Runnable onChangeAction);

  IConfigBindHandle toChangedKeys(Consumer<Set<String>> changeListener);

  void unbind(IConfigBindHandle bindHandle);

}
