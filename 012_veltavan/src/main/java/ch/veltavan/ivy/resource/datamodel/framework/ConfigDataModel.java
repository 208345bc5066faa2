package ch.veltavan.ivy.resource.datamodel.framework;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * <P>
 * Static helper class for all resource data models that can have configuration data from ivy specific directories
 * </P>
 * 
 */
public class ConfigDataModel
{

  /** Checks if the given resource is a configuration resource data model resource */
  public static boolean isConfigDataModelResource(IResource resource, String configFile)
  {
    // Matches only a file named configFile inside a folder named "config" directly under a
    // project, such as project/config/configFile. Deeper "config" folders do not match.
    if (!(resource instanceof IFile))
    {
      return false;
    }
    if (!configFile.equals(resource.getName()))
    {
      return false;
    }
    if ("config".equals(resource.getParent().getName()) &&
            resource.getParent().getParent() instanceof IProject)
    {
      return true;
    }
    return false;
  }

  /** Checks if the given folder is "config" folder resource */
  public static boolean isConfigFolder(IFolder folder)
  {
    if ("config".equals(folder.getName()) && folder.getParent() instanceof IProject)
    {
      return true;
    }
    return false;
  }

}
