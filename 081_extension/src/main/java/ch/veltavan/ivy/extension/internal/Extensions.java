/*
 * Looks up a registered server extension by its identifier through the extension point manager
 * given to the constructor, which IExtensions.current() takes from the global injector. Any
 * throwable during the lookup, including one from getIdentifier, is logged and turns into a null
 * result, the same as when no extension matches.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.log.Logger;

/**
 * A help class for the getExtension() caller methods for each Extension
 */
public class Extensions implements IExtensions {

  private final static Logger LOGGER = Logger.getLogger(Extensions.class);
  private final IIvyExtensionPointManager extensionPointManager;

  public Extensions(IIvyExtensionPointManager extensionPointManager) {
    this.extensionPointManager = extensionPointManager;
  }

  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier) {
    API.checkParameterNotEmpty(serverExtensionIdentifier, "serverExtensionIdentifier");
    try {
      // Entries are typed as Object and checked below, so an entry that does not implement
      // IServerExtension is logged and skipped instead of failing a cast. The first extension
      // whose identifier equals the argument wins.
      for (Object extension : extensionPointManager.getExtensions(IServerExtension.class)) {
        if (extension instanceof IServerExtension serverExt) {
          if (serverExt.getIdentifier().equals(serverExtensionIdentifier)) {
            return serverExt;
          }
        }
        else {
          LOGGER.error(
                  "Found registered extension " + extension.toString() + " which does not implement " + IServerExtension.class.getSimpleName());
        }
      }
    }
    catch (Throwable ex) {
      LOGGER.error("Failed to load " + IServerExtension.class.getSimpleName() + " with id '"
              + serverExtensionIdentifier + "'", ex);
    }
    return null;
  }

}
