package ch.veltavan.ivy.designer.ui.team;

import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.core.variants.IResourceVariant;

/**
 * Utility class for supporting the SVN subclipse plugin.
 * <p>
 * This class does not contain direct references to subclipse. It is reflection based.
 * 
 */
@SuppressWarnings("unused")
public class TeamProviderUtil
{
  /**
   * Retrieves the team repository root path of the given project
   * 
   * @param project Eclipse project
   * @return path to root of the team repository or null
   */
  public static IPath getTeamRespositoryPath(IProject project)
  {
    RepositoryProvider provider = RepositoryProvider.getProvider(project);
    // Only the subclipse SVN nature is handled; unshared projects and other providers yield null.
    if (provider != null && provider.getID().equals("org.tigris.subversion.subclipse.core.svnnature"))
    {
      return getSvnTeamRepositoryPath(provider, project);
    }
    return null;
  }

  private static IPath getSvnTeamRepositoryPath(RepositoryProvider provider, IProject project)
  {
    try
    {
      SyncInfo syncInfo = provider.getSubscriber().getSyncInfo(project); 
      IResourceVariant remote = syncInfo.getBase();
 
      Class nodeResouseInfoClass = remote.getClass();
      // Looked up by name on the runtime class so this code needs no subclipse reference; a
      // variant without getUrl fails here.
      Method getUrlM = nodeResouseInfoClass.getMethod("getUrl");
      Object url = getUrlM.invoke(remote);
      
      return new Path(null, url.toString());
    }
    catch (Exception ex)
    {
      // Any failure, including a null sync info or base, becomes an unchecked exception rather
      // than null.
      throw new IvyRuntimeException(ex);
    }
  }
  
}
