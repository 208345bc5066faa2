package ch.veltavan.ivy.application.internal.env;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps runtime environments in memory only.
 * beware: this implementation is not thread safe.
 */
public class EnvRuntimePersistenceInMemory implements EnvRuntimePersistence {
  /**
   * Adding a name twice stores it once.
   */
  private final Set<String> inMemoryEnvs = new HashSet<>();

  @Override
  public void add(String name) {
    inMemoryEnvs.add(name);
  }

  @Override
  public void remove(String name) {
    inMemoryEnvs.remove(name);
  }

  @Override
  public Set<String> get() {
    // Returns the live set, not a copy. Changes made by callers alter the stored names.
    return inMemoryEnvs;
  }

}
