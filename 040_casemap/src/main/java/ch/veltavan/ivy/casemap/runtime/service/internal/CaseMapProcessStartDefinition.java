/*
 * Value object for starting one stage process inside an existing case map business case. The
 * constructor passes the business case's case map, the process id and the start element to the
 * base class. It also keeps the business case, the start element and a pair of case and task
 * definitions, and rejects null for these three. CaseMapStartProcessService builds instances and
 * reads the business case, start element and definitions to create the sub case.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskDefinition;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CaseMapProcessStartDefinition extends AbstractCaseMapStartDefinition
{
  private final ICaseMapBusinessCase caseMapBusinessCase;
  private final IStartElement startElement;
  private final CaseAndTaskDefinition caseAndTaskDefinition;

  public CaseMapProcessStartDefinition(ICaseMapBusinessCase caseMapBusinessCase,
          StageProcessId processId, IStartElement startElement,
          CaseAndTaskDefinition caseAndTaskDefinition)
  {
    super(caseMapBusinessCase.getCaseMap(), processId, startElement);
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");
    API.checkParameterNotNull(startElement, "startElement");
    API.checkParameterNotNull(caseAndTaskDefinition, "caseAndTaskDefinition");
    this.caseMapBusinessCase = caseMapBusinessCase;
    // The start element is kept here as well as passed to the base class.
    this.startElement = startElement;
    this.caseAndTaskDefinition = caseAndTaskDefinition;
  }

  public ICaseMapBusinessCase getCaseMapBusinessCase()
  {
    return caseMapBusinessCase;
  }

  public IStartElement getStartElement()
  {
    return startElement;
  }

  public CaseAndTaskDefinition getCaseAndTaskDefinition()
  {
    return caseAndTaskDefinition;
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
    if (obj.getClass() != CaseMapProcessStartDefinition.class)
    {
      return false;
    }
    final CaseMapProcessStartDefinition other = (CaseMapProcessStartDefinition) obj;
    // The start element is not compared here; only the base class values, the business case and
    // the definitions take part.
    return new EqualsBuilder().appendSuper(super.equals(obj))
            .append(this.caseMapBusinessCase, other.caseMapBusinessCase)
            .append(this.caseAndTaskDefinition, other.caseAndTaskDefinition)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // The definitions are left out of the hash. This keeps hashing consistent, because equals
    // checks every value that is hashed here.
    return new HashCodeBuilder().appendSuper(super.hashCode())
            .append(this.caseMapBusinessCase)
            .toHashCode();
  }

  /**
   * Has no equals override, so EqualsBuilder compares two instances by identity, and separately
   * created pairs are never equal.
   */
  public static class CaseAndTaskDefinition
  {
    /**
     * Public final fields that callers read directly, for example when passing both definitions to
     * createSubCase.
     */
    public final CaseDefinition caseDefinition;
    public final TaskDefinition taskDefinition;

    public CaseAndTaskDefinition(CaseDefinition caseDefinition, TaskDefinition taskDefinition)
    {
      API.checkParameterNotNull(caseDefinition, "caseDefinition");
      API.checkParameterNotNull(taskDefinition, "taskDefinition");
      this.caseDefinition = caseDefinition;
      this.taskDefinition = taskDefinition;
    }
  }
}
