/*
 * Value object offering one side step of a case map to a given business case, exposing the side
 * step's display name and a start link built on demand by CaseMapWebLinkFactory. Equality, hashing
 * and toString are all derived from the three fields fixed at construction.
 */
package ch.veltavan.ivy.casemap.runtime.internal.model;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.CaseMapWebLinkFactory;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStartableSideStep;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class StartableSideStep implements IStartableSideStep {

  private final ICaseMap caseMap;
  private final StageProcessModel sideStep;
  private final IBusinessCase businessCase;

  public static StartableSideStep create(ICaseMap caseMap, StageProcessModel sideStep, IBusinessCase businessCase) {
    return new StartableSideStep(caseMap, sideStep, businessCase);
  }

  public StartableSideStep(ICaseMap caseMap, StageProcessModel sideStep, IBusinessCase businessCase) {
    this.caseMap = caseMap;
    this.sideStep = sideStep;
    this.businessCase = businessCase;
  }

  @Override
  public String getName() {
    return sideStep.getName();
  }

  @Override
  public WebLink getStartLink() {
    // Builds a new link on every call from the case map, the side step id and the business case.
    return CaseMapWebLinkFactory.createCaseMapSideStepStartLink(caseMap, sideStep.getId(), businessCase);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Requires the exact class. The class is final, so this matches any other instance of it.
    if (obj.getClass() != StartableSideStep.class) {
      return false;
    }

    StartableSideStep other = (StartableSideStep) obj;
    // Two instances are equal only when the case map, side step model and business case are all
    // equal.
    return new EqualsBuilder()
        .append(caseMap, other.caseMap)
        .append(sideStep, other.sideStep)
        .append(businessCase, other.businessCase)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(caseMap)
        .append(sideStep)
        .append(businessCase)
        .toHashCode();
  }

  @Override
  public String toString() {
    // Prints only the name and the case map's filename, leaving out the business case.
    return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
        .append("name", sideStep.getName())
        .append("caseMap", caseMap.getFilename())
        .toString();
  }
}
