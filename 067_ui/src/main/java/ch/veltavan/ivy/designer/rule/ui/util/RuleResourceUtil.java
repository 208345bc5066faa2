/*
 * Classifies workspace resources as rule files by passing each resource's full workspace path to
 * the rule engine's resource-type lookup. Only the DRL and decision table types count as rule
 * files.
 */
package ch.veltavan.ivy.designer.rule.ui.util;

import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.kie.api.io.ResourceType;

public final class RuleResourceUtil
{
  private RuleResourceUtil()
  {
  }

  public static boolean containsRuleFile(IFolder folder)
  {
    try
    {
      // Only direct members are checked, so rule files inside subfolders do not make this return
      // true.
      for (IResource resource : folder.members())
      {
        if (isRuleFile(resource))
        {
          return true;
        }
      }
    }
    catch (CoreException ex)
    {
      // Failure to list the members, for example of a folder that does not exist, is reported as
      // containing no rule file rather than propagated.
      return false;
    }
    return false;
  }

  public static boolean isRuleFile(IResource resource)
  {
    ResourceType resourceType = getRuleResourceType(resource);
    if (ResourceType.DRL.equals(resourceType) || ResourceType.DTABLE.equals(resourceType))
    {
      return true;
    }
    return false;
  }

  public static ResourceType getRuleResourceType(IResource resource)
  {
    return ResourceUtil.getResourceType(resource.getFullPath().toString());
  }

}
