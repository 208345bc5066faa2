/*
 * Deletes the Java classes Axis generated for a web service from the project's src_ws folder and
 * then refreshes that folder. The class list comes from the generation info, and each entry is
 * resolved relative to src_ws. Blank or missing entries are skipped, and a failed delete is logged
 * without stopping the loop.
 */
package ch.veltavan.ivy.webservice.utils;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.log.Logger;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Util class to remove axis java generated classes from the src_ws folder
 */
public class WebServiceConfigUtil
{
  private static final Logger LOGGER = Logger.getPackageLogger(WebServiceConfigUtil.class);

  public static void removeWebserviceClassesFromSRC_WS(IProject project,
          WebServiceConfigGeneration generatedWsConfig)
  { 
    //delete the generated classes
    ArrayList<String> listOfGenFiles = StringUtil.literalSequence2StringVector(
            generatedWsConfig.getAxisUsedJavaclasses());
    for (String delOneFile : listOfGenFiles)
    {
      if (delOneFile == null || "".equals(delOneFile))
      {
        continue;
      }

      // findMember returns null for a resource that does not exist, and the next check skips it.
      IResource delResource = project.findMember("src_ws/"
              + delOneFile, false);

      if (delResource == null)
      {
        continue;
      }

      try
      {
        // force=true deletes even when the workspace is out of sync with the file system.
        delResource.delete(true, null);
      }
      catch (CoreException err)
      {
        LOGGER.warn("Generated file could not be deleted: {0}", err, new Object[]
          {delOneFile});
      }
    }
    // refresh the src-directory
    refreshSRCFolder(project.getFolder("src_ws"));
  }

  private static void refreshSRCFolder(IResource ws_src_directory)
  {
    // refresh locally again
    try
    {
      if (ws_src_directory != null)
      {
        // Refreshes the whole subtree so the workspace matches the disk after the deletions; a
        // refresh failure is only logged.
        ws_src_directory.refreshLocal(IResource.DEPTH_INFINITE, null);
      }
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Refreshing local WS resources: {0}", ex, new Object[]
        {ws_src_directory});
    }
  }
}
