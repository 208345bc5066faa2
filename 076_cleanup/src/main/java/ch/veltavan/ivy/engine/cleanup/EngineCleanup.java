/*
 * Lists registered cleaners as id and name records, and runs those whose ids a caller selects,
 * asking the extension point manager afresh on each call.
 */
package ch.veltavan.ivy.engine.cleanup;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public interface EngineCleanup {

  record EngineCleanupImpl(String id, String name) implements EngineCleanup {
    
  }
  
  String id();

  String name();

  public static List<EngineCleanup> all() {
    return IIvyExtensionPointManager.instance().getExtensions(EngineCleaner.class).stream()
            .map(c -> new EngineCleanupImpl(c.id(), c.name()))
            .map(EngineCleanup.class::cast)
            .toList();
  }

  public static void clean(List<String> ids) {
    IIvyExtensionPointManager.instance().getExtensions(EngineCleaner.class).stream()
            .filter(c -> ids.contains(c.id()))
            .forEach(EngineCleaner::clean);
  }
}
