package ch.veltavan.ivy.rule.engine.internal.pmv;

import ch.veltavan.ivy.application.IProcessModelVersion;

import com.google.inject.ImplementedBy;

/**
 * Manager of all {@link IRuleVersionService}s.
 */
@ImplementedBy(RuleVersionServiceManager.class)
public interface IRuleVersionServiceManager
{

  /**
   * Returns the {@link IRuleVersionService} for the given process model version.
   * 
   * @param pmv
   *          process model version
   * @return the rule version service for the given process model version.
   */
  IRuleVersionService getRuleVersionService(IProcessModelVersion pmv);
}
