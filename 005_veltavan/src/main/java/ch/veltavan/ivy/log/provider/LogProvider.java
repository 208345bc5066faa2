package ch.veltavan.ivy.log.provider;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

/**
 * Provides the log files of one part of the system (e.g. the engine or the search engine).
 * Providers are registered as extensions of this interface.
 */
public interface LogProvider {

  /**
   * @return the log files this provider knows of
   */
  List<LogFile> logs();

  /**
   * @return all registered providers, in the order the extension point manager returns them
   */
  static List<LogProvider> all() {
    return IIvyExtensionPointManager.instance().getExtensions(LogProvider.class);
  }
}
