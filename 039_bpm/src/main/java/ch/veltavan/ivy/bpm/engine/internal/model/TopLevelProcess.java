/*
 * Models the outermost process, the kind that ProcessElement.getTopLevelProcess reaches by
 * following parent links. It holds the process's execution model and a fully qualified name that
 * feeds its display text.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;

public class TopLevelProcess extends Process implements ITopLevelProcess
{
  private final ExecutionModel executionModel;
  private final String fullQualifiedName;
  
  /**
   * In this short form the name doubles as the fully qualified name, and the kind defaults to
   * NORMAL, as it also does in the next constructor.
   */
  public TopLevelProcess(ExecutionModel executionModel, PID id, String name)
  {
    this(executionModel, id, name, name, ProcessKind.NORMAL);
  }
  
  public TopLevelProcess(ExecutionModel executionModel, PID id, String name, String fullQualifiedName)
  {
    this(executionModel, id, name, fullQualifiedName, ProcessKind.NORMAL);
  }

  public TopLevelProcess(ExecutionModel executionModel, 
          PID id, 
          String name, 
          String fullQualifiedName, 
          ProcessKind processKind)
  {
    // The superclass constructor runs before executionModel is null-checked. fullQualifiedName is
    // never checked.
    super(id, name, processKind);
    this.fullQualifiedName = fullQualifiedName;
    API.checkParameterNotNull(executionModel, "executionModel");
    this.executionModel = executionModel;
  }
  
  @Override
  public ExecutionModel getExecutionModel()
  {
    return executionModel;
  }
  
  @Override
  public String getFullQualifiedName()
  {
    return fullQualifiedName;
  }
  
  @Override
  public String toDisplayString()
  {
    StringBuilder builder = new StringBuilder();
    // The display text starts with the process GUID from the id. The qualified name is appended
    // after a space only when it is not blank, so a null name yields just the GUID.
    builder.append(getId().getProcessGuid());
    if (StringUtils.isNotBlank(fullQualifiedName))
    {
      builder.append(' ').append(fullQualifiedName);
    }
    return builder.toString();
  }
}
