/*
 * Describes how to start a side step process of a running case map. The constructor passes the
 * map, the process id and the process's start element to the shared base, and keeps the business
 * case and process for callers. Equality combines the base comparison with both fields.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Start definition for a side step process of a running case map. It is bound to that map's
 * business case; the process start is the start element of the side step process.
 */
public final class CaseMapSideStepStartDefinition extends AbstractCaseMapStartDefinition
{
  private final ICaseMapBusinessCase caseMapBusinessCase;
  private final IStageProcess sideStepProcess;

  public CaseMapSideStepStartDefinition(ICaseMapBusinessCase caseMapBusinessCase, IStageProcess sideStepProcess)
  {
    super(caseMapBusinessCase.getCaseMap(), sideStepProcess.getId(), sideStepProcess.findStartElement());
    API.checkParameterNotNull(caseMapBusinessCase, "caseMapBusinessCase");
    this.caseMapBusinessCase = caseMapBusinessCase;
    this.sideStepProcess = sideStepProcess;
  }

  public ICaseMapBusinessCase getCaseMapBusinessCase()
  {
    return caseMapBusinessCase;
  }

  public IStageProcess getSideStepProcess()
  {
    return sideStepProcess;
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
    // An exact class check, so an instance of another subclass with the same values never counts
    // as equal, which keeps equals symmetric.
    if (obj.getClass() != CaseMapSideStepStartDefinition.class)
    {
      return false;
    }
    final CaseMapSideStepStartDefinition other = (CaseMapSideStepStartDefinition) obj;
    // Equal only if the base part, the business case and the side step process all match.
    return new EqualsBuilder().appendSuper(super.equals(obj))
            .append(this.caseMapBusinessCase, other.caseMapBusinessCase)
            .append(this.sideStepProcess, other.sideStepProcess)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the base part and the business case only. Leaving out the side step process still
    // gives equal objects equal hashes.
    return new HashCodeBuilder().appendSuper(super.hashCode())
            .append(this.caseMapBusinessCase)
            .toHashCode();
  }
}
