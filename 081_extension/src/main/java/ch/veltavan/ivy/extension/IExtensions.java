package ch.veltavan.ivy.extension;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.extension.internal.Extensions;
import ch.veltavan.ivy.server.IServerExtension;

/**
 * Read only access to the extensions that are registered in the currently
 * running instance.
 */
@PublicAPI
public interface IExtensions {

  /**
   * Returns null when no extension matches the identifier or the lookup fails.
   */
  @PublicAPI
  IServerExtension getServerExtension(String serverExtensionIdentifier);

  @PublicAPI
  static IExtensions current() {
    // Builds a new view on each call, so it always reads from the current global manager.
    return new Extensions(IIvyExtensionPointManager.instance());
  }

}
