/*
 * Holds one derived value per application, keyed by the application key, built on demand and
 * removable per application or per key.
 */
package ch.veltavan.ivy.application.app.cache;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.Application;

import java.util.List;

public interface AppCache<T> {

  T computeIfAbsent(Application app);

  List<T> all();

  void remove(Application app);

  void remove(AppKey key);

  void clear();

  T get(Application app);

  T get(AppKey key);
}
