/*
 * Finds the installed stage model providers through the extension point manager and resolves a
 * stage's name for a business case. Only the first provider returned is asked. With no provider,
 * the result is null.
 */
package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;
import ch.veltavan.ivy.workflow.businesscase.StageId;
import ch.veltavan.ivy.workflow.restricted.businesscase.IStageModelProvider;

import java.util.List;

public class StageModelProviderExtension
{
  private StageModelProviderExtension()
  {
    // private empty constructor to avoid instanciation of this class
  }

  public static List<IStageModelProvider> getImplementations()
  {
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager().getExtensionsSilent(IStageModelProvider.class);
  }

  public static String getName(long businessCaseId, StageId stageId)
  {
    List<IStageModelProvider> providers = getImplementations();
    if (providers.size() > 0)
    {
      return providers.get(0).getName(businessCaseId, stageId);
    }
    return null;
  }
}
