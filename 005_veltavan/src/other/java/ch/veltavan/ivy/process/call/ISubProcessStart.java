/*
 * Read-only description of a callable sub-process start: it identifies the start by signature,
 * path, name, group and project, and lists its input and output parameters as IParameter values.
 * Each member is deprecated for removal.
 */
package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.project.Project;

import java.util.List;

@PublicAPI
@Deprecated(since = "11.2", forRemoval = true)
public interface ISubProcessStart
{
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public String getSignature();
  
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public String getProcessPath();
  
  /**
   * Unlike the other getters this one carries no PublicAPI marker, and it returns the owning
   * Project rather than a String.
   */
  @Deprecated(since = "11.2", forRemoval = true)
  Project getProcessModelVersion();

  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public String getProcessName();
  
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public String getProcessGroup();
  
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public String getProjectName();
  
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public List<IParameter> getInputParameters();

  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public List<IParameter> getOutputParameters();
  
}
