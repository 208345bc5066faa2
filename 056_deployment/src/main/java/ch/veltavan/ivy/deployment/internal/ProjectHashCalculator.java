/*
 * Returns the MD5 hex digest of a project location that is a file. Returns null when the location
 * is null, is not a file, or cannot be read.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

public class ProjectHashCalculator
{
  @SuppressWarnings("null")
  public static String calculateCheckums(ProjectLocation projectLocation)
  {
    if (projectLocation != null && projectLocation.isFile())
    {
      try (InputStream is = Files.newInputStream(projectLocation.path()))
      {
        return DigestUtils.md5Hex(is);
      }
      catch(IOException ex){}
    }
    return null;
  }
}
