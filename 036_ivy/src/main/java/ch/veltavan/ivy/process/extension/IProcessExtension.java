package ch.veltavan.ivy.process.extension;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.program.ProgrammableElement;

/**
 * Defines the interface of a process extension that may be executed by a process element using the "Program" kind.
 */
public interface IProcessExtension extends ProgrammableElement
{
  /**
   * Key of the legacy single value configuration.
   */
  @Deprecated(forRemoval = true, since = "13.2")
  String LEGACY_KEY = "converted";

  /**
   * Signals that the execution of the given request shall be aborted.
   * 
   * <i><b>Implementation Note </b>Implementing this method is optional</i>
   * @param requestId id of the request to abort
   */
  public default void abort(IRequestId requestId)
  {
     // nop
  }
  
  /**
   * Starts this extension.
   * 
   * <i><b>Implementation Note </b>Implementing this method is optional</i>
   */
  public default void start() throws Exception
  {
     // nop
  }

  /**
   * Stops this extension.
   * 
   * <i><b>Implementation Note </b>Implementing this method is optional</i>
   */
  public default void stop() throws Exception
  { 
     // nop
  }
  
  /**
   * Releases this extension.
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public default void release() throws Exception
  {
     // nop
  }

  /**
   * Sets the current configuration of the extension as a single string.
   * 
   * @param configuration the configuration as string.
   */
  @Deprecated(forRemoval = true, since = "11.2")
  public default void setConfiguration(String configuration)
  {
     // nop
  }

  /**
   * Receives the multi-value configuration. The default ignores it, so an extension that only
   * overrides the deprecated string variant still works. A value stored under LEGACY_KEY carries
   * the old single-string form.
   */
  default void setConfiguration(ProgramConfig config)
  {
  }

  /**
   * This method could be used to log additional information to a case execution report.
   * By default, <code>null</code> is returned.
   * 
   * @param requestId the current case request id
   * @return a short string containing any relevant information that should be added to the log.
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public default String getAdditionalLogInfo(IRequestId requestId)
  {
    // Null means there is no extra information. AbstractProcessExtension overrides this to return
    // the request id's string form.
    return null;
  }
}
