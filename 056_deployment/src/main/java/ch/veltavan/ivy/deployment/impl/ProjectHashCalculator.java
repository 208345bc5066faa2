/*
 * Returns the MD5 hex digest of a project location when it is a single file, read as a stream.
 * Folders and read errors return null.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;

import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

public class ProjectHashCalculator
{
  public static String checksum(ProjectLocation location)
  {
    if (location.isFile())
    {
      try (var in = Files.newInputStream(location.path()))
      {
        return DigestUtils.md5Hex(in);
      }
      catch (IOException ex)
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
}
