// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

import java.util.Arrays;

/**
 * The validators of the older kind that are enabled for the whole workspace: the stand-in answers
 * with the validators that the {@link ValManager} knows.
 */
public class GlobalConfiguration
{
  public ValidatorMetaData[] getValidators()
  {
    return Arrays.stream(ValManager.getDefault().getValidators())
        .map(validator -> new ValidatorMetaData(validator.getId()))
        .toArray(ValidatorMetaData[]::new);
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

  public void store()
  {
  }
}
