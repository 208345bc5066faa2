package ch.veltavan.ivy.process.extension;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.server.IServerExtension;

/**
 * Callback interface to make context data from the current project and process available to process extension configuration UI.
 * 
 * @see IProcessModelVersion
 * @see IServerExtension
 */
@Deprecated(forRemoval = true, since = "13.2")
public interface IProcessExtensionConfigurationEditorEnvironment
{

  /**
   * Retrieves the current processModelVersion of the process, that contains the usage of this extension.
   * 
   * @return processModelVersion (may be null!)
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public IProcessModelVersion getProcessModelVersion();

  /**
   * Retrieves the extension of this server, defined by its ID.
   * 
   * @param requestedServerExtensionId id of the server extension
   * @return the server extension
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public IServerExtension getServerExtension(String requestedServerExtensionId);
}
