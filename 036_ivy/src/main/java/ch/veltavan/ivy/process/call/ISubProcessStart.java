/*
 * Read-only description of a callable sub process start: its signature, process path, process
 * model version, process name, group and project, and its input and output parameters. Every
 * member is deprecated for removal.
 */
package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;

import java.util.List;

@PublicAPI
@Deprecated(since="11.2", forRemoval = true)
public interface ISubProcessStart
{
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getSignature();
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getProcessPath();
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  IProcessModelVersion getProcessModelVersion();
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getProcessName();
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getProcessGroup();
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getProjectName();
  
  /**
   * Each parameter here is an IParameter, which gives only a name and a type string.
   */
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  List<IParameter> getInputParameters();

  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  List<IParameter> getOutputParameters();
}
