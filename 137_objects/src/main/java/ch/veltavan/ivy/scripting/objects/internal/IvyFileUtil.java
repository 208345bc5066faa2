/*
 * Static helpers for files kept in the current script-object environment's file areas: a temporary
 * area and a persistent area, both looked up again on every call. makePersistent moves a temporary
 * File into the persistent area by copying it and then deleting the source. It then uses
 * calculateRelativePath and normalizePath to return a File addressed relative to that area, with
 * '/' separators. The remaining helpers pick a charset, a base directory or a set of copy options
 * for callers.
 */
package ch.veltavan.ivy.scripting.objects.internal;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class IvyFileUtil
{
  private static final Logger LOGGER = Logger.getClassLogger(File.class);

  /**
   * Returns the path of file below base with '/' separators, or null when file is not inside base
   * or a canonical path cannot be read. Both paths are canonicalised first, so '..' segments do
   * not affect the containment test.
   */
  public static String calculateRelativePath(java.io.File base, java.io.File file)
  {
    try
    {
      String baseDirPath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // The prefix test alone is not enough. With base /data/files, the path /data/files2/a starts
      // with the base text, but the character after the prefix is '2', not a separator, so null is
      // returned. A base that already ends in a separator, such as a root, needs no such check.
      if (!filePath.startsWith(baseDirPath)
          || (filePath.length() > baseDirPath.length() && !baseDirPath.endsWith(java.io.File.separator)
              && filePath.charAt(baseDirPath.length()) != java.io.File.separatorChar))
      {
        return null;
      }
      // For /data/files/a/b.txt this leaves /a/b.txt, which the steps below trim to a/b.txt. A
      // file equal to base gives an empty string.
      String relPath = filePath.substring(baseDirPath.length());
      if (relPath.startsWith(java.io.File.separator))
      {
        relPath = relPath.substring(1);
      }
      if (relPath.endsWith(java.io.File.separator))
      {
        relPath = relPath.substring(0, relPath.length() - 1);
      }
      return normalizePath(relPath);
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not calculate relative path between {0} and {1}", ex, base, file);
      return null;
    }
  }

  public static String normalizePath(String path)
  {
    if (path == null)
    {
      return null;
    }
    // Where the platform separator is a backslash, a\b becomes a/b. Where it already is '/', the
    // text comes back unchanged.
    return path.replace(java.io.File.separatorChar, '/');
  }

  public static Charset toCharset(String encoding)
  {
    // A null encoding means the JVM default charset. An unknown name makes Charset.forName throw.
    if (encoding == null)
    {
      return Charset.defaultCharset();
    }
    else
    {
      return Charset.forName(encoding);
    }
  }

  /**
   * Moves a temporary file or directory to the same relative path in the persistent area and
   * returns a File for the new location; a File that is not temporary comes back unchanged. The
   * source is deleted only after the copy succeeded. If the copy fails, the partly written target
   * is removed and the exception is passed on, leaving the source in place.
   */
  public static File makePersistent(File file, boolean overwrite) throws IOException
  {
    if (!file.isTemporary())
    {
      return file;
    }
    java.io.File oldFile = file.getJavaFile();
    java.io.File newFile = new java.io.File(persistentBaseDir(), file.getPath());
    if (!overwrite)
    {
      // Without overwrite, a counter goes before the last '.' of the file name until a free name
      // is found: "report.pdf" tries "report1.pdf", then "report2.pdf".
      int counter = 1;
      while (newFile.exists())
      {
        String newFileName;
        int split = file.getPath().lastIndexOf('.');
        int nameStart = Math.max(file.getPath().lastIndexOf('/'), file.getPath().lastIndexOf(java.io.File.separatorChar));
        if (split > nameStart)
        {
          newFileName = file.getPath().substring(0, split) + counter + file.getPath().substring(split);
        }
        else
        {
          newFileName = file.getPath() + counter;
        }
        newFile = new java.io.File(persistentBaseDir(), newFileName);
        counter++;
      }
    }
    else
    {
      // With overwrite, whatever occupies the target is removed first, because Files.copy without
      // options fails when the target exists.
      if (newFile.isDirectory())
      {
        PathUtils.delete(newFile.toPath());
      }
      else
      {
        newFile.delete();
      }
    }
    if (oldFile.isDirectory())
    {
      try
      {
        newFile.mkdirs();
        PathUtils.copyDirectory(oldFile.toPath(), newFile.toPath());
      }
      catch (UncheckedIOException ex)
      {
        LOGGER.error(ex);
        PathUtils.delete(newFile.toPath());
        throw ex;
      }
    }
    else
    {
      try
      {
        // Missing parent folders of the target are created so that nested relative paths can be
        // copied.
        Path targetParentDir = newFile.toPath().getParent();
        if (!Files.exists(targetParentDir))
        {
          Files.createDirectories(targetParentDir);
        }
        Files.copy(oldFile.toPath(), newFile.toPath());
      }
      catch (IOException ex)
      {
        LOGGER.error(ex);
        newFile.delete();
        throw ex;
      }
    }
    PathUtils.delete(oldFile.toPath());
    // The result is built from the path actually used, which differs from file.getPath() when a
    // counter was added.
    String newPath = calculateRelativePath(persistentBaseDir(), newFile);
    return new File(newPath);
  }

  /**
   * Turns the two flags into options for Files.copy: an empty array when both are false, and
   * REPLACE_EXISTING before COPY_ATTRIBUTES when both are true.
   */
  public static CopyOption[] options(boolean override, boolean preservFileDate)
  {
    ArrayList<CopyOption> options = new ArrayList<>();
    if (override)
    {
      options.add(StandardCopyOption.REPLACE_EXISTING);
    }
    if (preservFileDate)
    {
      options.add(StandardCopyOption.COPY_ATTRIBUTES);
    }
    return options.toArray(i-> new CopyOption[i]);
  }

  public static java.io.File baseDir(boolean isTemporary)
  {
    return isTemporary ? tempBaseDir() : persistentBaseDir();
  }

  /**
   * Returns null when no script-object environment is current; tempBaseDir behaves the same way.
   */
  private static java.io.File persistentBaseDir()
  {
    final IIvyScriptObjectEnvironment env = IIvyScriptObjectEnvironment.current();
    return env == null ? null : env.getFileArea().getAbsoluteFile();
  }

  private static java.io.File tempBaseDir()
  {
    final IIvyScriptObjectEnvironment env = IIvyScriptObjectEnvironment.current();
    return env == null ? null : env.getTempFileArea().getAbsoluteFile();
  }
}
