// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

import java.util.ArrayList;
import java.util.List;

/** The validators of the older kind that are enabled for the whole workspace. */
public class GlobalConfiguration
{
  private final List<ValidatorMetaData> validators = new ArrayList<>();

  public synchronized ValidatorMetaData[] getValidators()
  {
    return validators.toArray(new ValidatorMetaData[0]);
  }

  public synchronized void setValidators(ValidatorMetaData[] newValidators)
  {
    validators.clear();
    validators.addAll(List.of(newValidators));
  }

  private final java.util.Set<String> manualDisabled = new java.util.HashSet<>();
  private final java.util.Set<String> buildDisabled = new java.util.HashSet<>();

  /** the validator no longer runs on request */
  public synchronized void disableSingleManualValidator(ValidatorMetaData validator)
  {
    manualDisabled.add(validator.getValidatorUniqueName());
  }

  /** the validator no longer runs on builds */
  public synchronized void disableSingleBuildValidator(ValidatorMetaData validator)
  {
    buildDisabled.add(validator.getValidatorUniqueName());
  }

  public synchronized boolean isManualEnabled(ValidatorMetaData validator)
  {
    return !manualDisabled.contains(validator.getValidatorUniqueName());
  }

  public synchronized boolean isBuildEnabled(ValidatorMetaData validator)
  {
    return !buildDisabled.contains(validator.getValidatorUniqueName());
  }

  /** keeps the configuration */
  public void passivate()
  {
  }

  public void store()
  {
  }
}
