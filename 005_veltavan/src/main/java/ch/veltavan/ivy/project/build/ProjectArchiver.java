/*
 * Packs a project into an ivy archive, which is a zip, and unpacks such an archive back into a
 * project directory. On pack, the compiled output folder goes to the archive root and the whole
 * project tree goes under META-INF/ivy/, minus its target/classes. On unpack, the nested project
 * root named by IvyArchiveConstants is copied if it exists, otherwise the whole archive is copied.
 * For a nested project, the root entries other than META-INF are then restored into
 * target/classes, together with META-INF/jandex.idx. Any failure in either direction is rethrown
 * as a RuntimeException that names both paths.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.java.config.JavaConfig;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

@SuppressWarnings({"squid:S112", "squid:S1192"/* too many redundant strings */ })
public interface ProjectArchiver
{
  
  String META_INF = "META-INF";
  String JANDEX_IDX = "jandex.idx";
  
  static void pack(ProjectModel sourceProjectPath, Path targetIarPath)
  {
    try
    {
      // toRealPath fails if the project root does not exist, and that failure ends up in the catch
      // below.
      Path location = Path.of(sourceProjectPath.fs().root().uri()).toAbsolutePath().toRealPath();
      Path outputFolder = Path.of(JavaConfig.of(sourceProjectPath).outputFolder().uri());

      // An existing archive is deleted first, so the zip is created fresh instead of holding
      // leftovers from an earlier pack.
      if (Files.exists(targetIarPath))
      {
        Files.delete(targetIarPath);
      }
      
      try (var fs = ZipFs.createAndOpen(targetIarPath, false)) 
      {
        // Without compiled output, the archive holds only the nested project tree.
        if (Files.exists(outputFolder))
        {
          PathUtils.copyDirectory(outputFolder, fs.rootPath());
        }
        
        var nestedProjectRoot = fs.rootPath().resolve("META-INF/ivy/");
        PathUtils.copyDirectory(location, nestedProjectRoot);
        // The nested copy would hold the compiled classes a second time, since they already sit at
        // the archive root.
        PathUtils.delete(nestedProjectRoot.resolve("target/classes"));
      }
    }
    catch(Exception ex)
    {
      throw new RuntimeException("Could not pack project "+sourceProjectPath.name()+" to ivy archive "+targetIarPath, ex);
    }
  }

  static void unpack(Path sourceIarPath, Path targetProjectPath)
  {
    try (var fs = ZipFs.open(sourceIarPath))
    {
      var projectRoot = fs.rootPath();
      var nestedProjectRoot = IvyArchiveConstants.nestedProjectRoot(projectRoot);
      var projectExistsAsIvyProject = Files.exists(nestedProjectRoot);
      if (projectExistsAsIvyProject)
      {
        projectRoot = nestedProjectRoot;
      }

      // An archive without the nested root is treated as a plain zipped project: everything is
      // copied and nothing more is done.
      PathUtils.copyDirectory(projectRoot, targetProjectPath);

      if (!projectExistsAsIvyProject)
      {
        return;
      }
      var iarRoot = fs.rootPath();
      var projectTargetDir = targetProjectPath.resolve("target/classes");
      try (var rootPaths = Files.list(iarRoot))
      {
        // Root entries come back as target/classes content, which recreates what pack removed from
        // the nested copy.
        rootPaths.forEach(p -> copyTargetClassesFiles(iarRoot, p, projectTargetDir));
      }
      
      var jandex = fs.path(META_INF + "/" + JANDEX_IDX);
      // jandex.idx is the only META-INF file restored, because copyTargetClassesFiles skips
      // META-INF entirely.
      if (Files.exists(jandex))
      {
        Files.createDirectories(targetProjectPath.resolve("target/classes").resolve(META_INF));
        Files.copy(jandex, targetProjectPath.resolve("target/classes").resolve(META_INF).resolve(JANDEX_IDX));
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not unpack ivy archive " + sourceIarPath + " to project directory " + targetProjectPath, ex);
    }
  }

  Logger LOGGER = Logger.getLogger(ProjectArchiver.class);

  // Copies one archive root entry to the same relative name under target/classes, so an entry
  // "com" becomes target/classes/com. Directories are copied recursively, and files go through
  // Files.copy, which fails if the target already exists. The META-INF match ignores case, so
  // "meta-inf" is skipped too.
  private static void copyTargetClassesFiles(Path iarRoot, Path fileToCopy, Path projectTargetDir)
  {
    var relativeFileToCopy = iarRoot.relativize(fileToCopy).toString();

    if (META_INF.equalsIgnoreCase(relativeFileToCopy))
    {
      return; // META-INF is not copied into the classes folder
    }

    var targetFile = projectTargetDir.resolve(relativeFileToCopy);
    if (Files.isDirectory(fileToCopy))
    {
      PathUtils.copyDirectory(fileToCopy, targetFile);
      return;
    }
    try
    {
      // A top-level file can be the first entry written, so target/classes may not exist yet.
      Files.createDirectories(projectTargetDir);
      Files.copy(fileToCopy, targetFile);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }

  }
  
}
