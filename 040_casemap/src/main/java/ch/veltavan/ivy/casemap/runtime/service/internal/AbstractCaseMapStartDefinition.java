/*
 * Immutable base describing a case map start through its case map, its stage process id and the
 * workflow process start. All three must be non-null at construction. Equality compares all three
 * fields and accepts an instance of any subclass.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.workflow.IProcessStart;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class AbstractCaseMapStartDefinition
{
  private final ICaseMap caseMap;
  private final StageProcessId processId;
  private final IProcessStart processStart;

  protected AbstractCaseMapStartDefinition(ICaseMap caseMap, StageProcessId processId, IProcessStart processStart)
  {
    // Each check fails before any field is set, so a constructed definition never holds null.
    API.checkParameterNotNull(caseMap, "caseMap");
    API.checkParameterNotNull(processId, "processId");
    API.checkParameterNotNull(processStart, "processStart");
    this.caseMap = caseMap;
    this.processId = processId;
    this.processStart = processStart;
  }

  public ICaseMap getCaseMap()
  {
    return this.caseMap;
  }

  public StageProcessId getProcessId()
  {
    return this.processId;
  }


  public IProcessStart getProcessStart()
  {
    return this.processStart;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Uses instanceof rather than a class comparison, so instances of different subclasses with
    // equal fields compare equal.
    if (obj instanceof AbstractCaseMapStartDefinition)
    {
      AbstractCaseMapStartDefinition other = (AbstractCaseMapStartDefinition) obj;
      return new EqualsBuilder()
              .append(this.caseMap, other.caseMap)
              .append(this.processId, other.processId)
              .append(this.processStart, other.processStart)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Leaves out processStart and stays consistent with equals, because equal objects share
    // caseMap and processId and so share this hash.
    return new HashCodeBuilder().append(this.caseMap).append(this.processId).toHashCode();
  }
}
