/*
 * Reads the substitute-history setting from the configuration and maps it to the inclusion flag
 * used on user tokens.
 */
package ch.veltavan.ivy.workflow.restricted;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.IUserToken;

public class WorkflowConfiguration
{

  /**
   * Each constant fixes one inclusion value: VISIBLE yields INCLUDE and INVISIBLE yields EXCLUDE.
   */
  public enum WorkflowHistoryForSubstitues
  {
    VISIBLE(IUserToken.SubstituteInclusion.INCLUDE),
    INVISIBLE(IUserToken.SubstituteInclusion.EXCLUDE);

    private final IUserToken.SubstituteInclusion inclusion;

    private WorkflowHistoryForSubstitues(IUserToken.SubstituteInclusion inclusion)
    {
      this.inclusion = inclusion;
    }

    public IUserToken.SubstituteInclusion getInclusion()
    {
      return inclusion;
    }
  }

  public static IUserToken.SubstituteInclusion getWorkflowSubstituteHistory()
  {
    // The key's value is read as this enum and turned into its inclusion; e.g. INVISIBLE returns
    // EXCLUDE.
    return IConfiguration.instance().getOrDefault("Workflow.History.ForSubstitutes", WorkflowHistoryForSubstitues.class).getInclusion();
  }

}
