/*
 * Describes a case map start that begins at its initial stage process. The constructor passes that
 * process's id and start element to the base class and keeps the process and a parameter map. The
 * initial stage and stage id are not stored; they are read from the kept process on each call.
 * Equality and hash combine the base class values with the process and the parameters.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class CaseMapInitialStartDefinition extends AbstractCaseMapStartDefinition
{

  private final IStageProcess initialProcess;
  private final Map<String, Object> parameters;

  public CaseMapInitialStartDefinition(ICaseMap caseMap, IStageProcess initialProcess)
  {
    // Defaults to an immutable empty map, and getParameters still returns an empty mutable copy.
    this(caseMap, initialProcess, Collections.emptyMap());
  }

  public CaseMapInitialStartDefinition(ICaseMap caseMap, IStageProcess initialProcess,
          Map<String, Object> parameters)
  {
    // initialProcess must not be null, because its id and start element are read before any field
    // is set.
    super(caseMap, initialProcess.getId(), initialProcess.findStartElement());
    this.initialProcess = initialProcess;
    // The caller's map is kept by reference, so later changes the caller makes to it show up in
    // getParameters and equals.
    this.parameters = parameters;
  }

  public StageId getInitialStageId()
  {
    return getInitialStage().getId();
  }

  public StageProcessId getInitialProcessId()
  {
    return getProcessId();
  }

  public IStage getInitialStage()
  {
    return initialProcess.getStage();
  }

  public IStageProcess getInitialProcess()
  {
    return initialProcess;
  }

  public Map<String, Object> getParameters()
  {
    // Returns a new HashMap on each call, so callers can change the result without affecting the
    // kept map.
    return new HashMap<>(parameters);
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
    // Classes are compared exactly, so another start-definition type never equals this one, even
    // when the base values match.
    if (CaseMapInitialStartDefinition.class != obj.getClass())
    {
      return false;
    }
    final CaseMapInitialStartDefinition other = (CaseMapInitialStartDefinition) obj;
    return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.initialProcess, other.initialProcess)
            .append(this.parameters, other.parameters)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same values as equals, so equal instances hash alike.
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(this.initialProcess)
            .append(this.parameters)
            .toHashCode();
  }

}
