/*
 * Maps the configured visibility of workflow history for substitutes onto a user token substitute
 * inclusion setting.
 */
package ch.veltavan.ivy.workflow.restricted;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.IUserToken;

@SuppressWarnings("javadoc")
public class WorkflowConfiguration
{

  public static enum WorkflowHistoryForSubstitues
  {
    VISIBLE(IUserToken.SubstituteInclusion.INCLUDE),
    INVISIBLE(IUserToken.SubstituteInclusion.EXCLUDE);

    private final IUserToken.SubstituteInclusion inclusion;

    WorkflowHistoryForSubstitues(IUserToken.SubstituteInclusion inclusion)
    {
      this.inclusion = inclusion;
    }

    public IUserToken.SubstituteInclusion getInclusion()
    {
      return inclusion;
    }

  }

  /**
   * Reads the key as the enum and returns its inclusion, so VISIBLE gives INCLUDE and INVISIBLE
   * gives EXCLUDE.
   */
  public static IUserToken.SubstituteInclusion getWorkflowSubstituteHistory()
  {
    return IConfiguration.instance().
            getOrDefault("Workflow.History.ForSubstitutes", WorkflowHistoryForSubstitues.class).
            getInclusion();
  }

}
