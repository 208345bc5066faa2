/*
 * Contract for storing the set of runtime-created environment names.
 */
package ch.veltavan.ivy.application.internal.env;

import java.util.Set;

interface EnvRuntimePersistence {

  Set<String> get();
  void add(String name);
  void remove(String name);

}
