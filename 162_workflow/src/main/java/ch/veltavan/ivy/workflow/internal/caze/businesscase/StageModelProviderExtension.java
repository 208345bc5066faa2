/*
 * Looks up stage model providers registered at the extension point manager and resolves a stage
 * name for a business case through them.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.workflow.businesscase.StageId;
import ch.veltavan.ivy.workflow.restricted.businesscase.IStageModelProvider;

import java.util.List;

public class StageModelProviderExtension
{
  private StageModelProviderExtension()
  {
  }
  
  public static List<IStageModelProvider> getImplementations()
  {
    return IIvyExtensionPointManager.instance().getExtensions(IStageModelProvider.class);
  }

  public static String getName(long businessCaseId, StageId stageId)
  {
    var providers = getImplementations();
    // Returns null when no provider is registered; otherwise only the first provider in the list
    // is asked, and any others are ignored.
    if (providers.isEmpty())
    {
      return null;
    }
    return providers.get(0).getName(businessCaseId, stageId);
  }

}
