/*
 * Provides file helpers for the scripting file objects: it derives a slash-separated path of a
 * file relative to a base directory, maps encoding names to charsets, builds NIO copy options and
 * moves a temporary file object into the persistent file area. Both base directories come from the
 * current script object environment and are null when none is current. makePersistent copies into
 * the persistent base, deletes the temporary source, then uses calculateRelativePath to turn the
 * new location back into a relative path for the returned File.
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
  /**
   * The logger is keyed on the scripting File class, so these messages appear under that class's
   * logger name.
   */
  private static final Logger LOGGER = Logger.getClassLogger(File.class);

  /**
   * Returns null when file lies outside base or when a canonical path cannot be computed;
   * canonical paths resolve ".." segments before the prefix comparison.
   */
  public static String calculateRelativePath(java.io.File base, java.io.File file)
  {
    try 
    {
      String baseDirPath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();

      // A prefix match alone is not enough: with base "/data/a" the file "/data/ab/x" also starts
      // with it, but the next char 'b' is not a separator, so it is rejected unless base itself
      // already ends with a separator.
      if (!filePath.startsWith(baseDirPath)
          || (filePath.length() > baseDirPath.length() && !baseDirPath.endsWith(java.io.File.separator)
              && filePath.charAt(baseDirPath.length()) != java.io.File.separatorChar))
      {
        return null;
      }
      // Example: base "/data/a" and file "/data/a/b/c.txt" leave "/b/c.txt", then "b/c.txt" once
      // the leading separator is removed; a file equal to base yields an empty string.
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
    }
    return null;
  }
  
  /**
   * Normalizes the path to using slashes (e.g. for usage in zip entries). Backslah chars (\), used in Windows
   * paths, are replaced with slashes (/). On other OS's than Windows the method is not required (backslashes
   * are not part of ordinary filenames).
   * This method does _not_ avoid special entities like double dots.
   * @param path
   * @return normalized path
   */
  public static String normalizePath(String path) {
    if (path == null) {
      return null;
    }
    return path.replace(java.io.File.separatorChar, '/');
  }
  
  /**
   * A null encoding falls back to the JVM default charset; an unknown name makes Charset.forName
   * throw.
   */
  public static Charset toCharset(String encoding)
  {
    if (encoding == null)
    {
      return Charset.defaultCharset();
    }
    return Charset.forName(encoding);
  }

  /**
   * Files that are not temporary are returned unchanged; otherwise the target keeps the same
   * relative path under the persistent base.
   */
  public static File makePersistent(File file, boolean overwrite) throws IOException
  {
    if (!file.isTemporary())
    {
      return file;
    }
    java.io.File oldFile = file.getJavaFile();
    java.io.File persistentBaseDir = persistentBaseDir();
    persistentBaseDir.mkdirs();
    java.io.File newFile = new java.io.File(persistentBaseDir, file.getPath());
    if (!overwrite)
    {
      int counter = 1;
      while (newFile.exists())
      {
        // The split points come from the original path on every round, so counters do not pile up:
        // an existing "docs/report.pdf" tries "docs/report1.pdf", then "docs/report2.pdf".
        // nameStart keeps a dot in a directory name out of the check, so "v1.2/readme" becomes
        // "v1.2/readme1".
        int split = file.getPath().lastIndexOf('.');
        int nameStart = Math.max(file.getPath().lastIndexOf('/'), file.getPath().lastIndexOf(java.io.File.separatorChar));
        String newFileName;
        if (split > nameStart)
        {
          newFileName = file.getPath().substring(0, split)+ counter + file.getPath().substring(split);
        }
        else
        {
          newFileName = file.getPath()+ counter;
        }
        newFile = new java.io.File(persistentBaseDir(), newFileName);
        counter++;
      }
    }
    else
    {
      // The existing target is removed first because Files.copy without REPLACE_EXISTING fails
      // when the target exists.
      if (newFile.isDirectory())
      {
        PathUtils.delete(newFile.toPath());
      }
      else
      {
        if (Files.exists(newFile.toPath()))
        {
          Files.delete(newFile.toPath());
        }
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
        // The partial copy is removed and the error rethrown, so the temporary source is never
        // deleted.
        LOGGER.error(ex);
        PathUtils.delete(newFile.toPath());
        throw ex;
      }
    }
    else
    {
      try
      {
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
        if (Files.exists(newFile.toPath()))
        {
          Files.delete(newFile.toPath());
        }
        throw ex;
      }
    }
    // The source is deleted only after the copy has succeeded.
    PathUtils.delete(oldFile.toPath());
    // The path is recomputed because a counter suffix may have been added to the name.
    String newPath = IvyFileUtil.calculateRelativePath(persistentBaseDir(), newFile);
    return new File(newPath);
  }

  /**
   * When both flags are false the array is empty, so a copy fails on an existing target and does
   * not copy attributes.
   */
  public static CopyOption[] options(boolean override, boolean preservFileDate)
  {
    ArrayList<CopyOption> options = new ArrayList<CopyOption>();
    if (override)
    {
      options.add(StandardCopyOption.REPLACE_EXISTING);
    }
    if (preservFileDate)
    {
      options.add(StandardCopyOption.COPY_ATTRIBUTES);
    }
    return options.toArray(i -> new CopyOption[i]);
  }

  /**
   * Returns null when no script object environment is current.
   */
  public static java.io.File baseDir(boolean isTemporary)
  {
    return isTemporary ? IvyFileUtil.tempBaseDir() : IvyFileUtil.persistentBaseDir();
  }
  
  private static java.io.File persistentBaseDir()
  {
    IIvyScriptObjectEnvironment env = IIvyScriptObjectEnvironment.current();
    return env == null ? null : env.getFileArea().getAbsoluteFile();
  }

  private static java.io.File tempBaseDir()
  {
    IIvyScriptObjectEnvironment env = IIvyScriptObjectEnvironment.current();
    return env == null ? null : env.getTempFileArea().getAbsoluteFile();
  }
}
