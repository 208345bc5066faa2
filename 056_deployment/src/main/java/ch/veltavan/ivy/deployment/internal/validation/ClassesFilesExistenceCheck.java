/*
 * For each source folder of the project being deployed, collects every .java file below it. It
 * then checks that a class file of the same relative name exists under that folder's output folder
 * and is not older than the source. Each missing or stale class file is reported to the validation
 * context as an error with the same rebuild hint. A fresh Validator is built per validate call,
 * holding the context and the persistence service for that run. Any exception while reading the
 * project model or files is rethrown unchecked, which ends the check at the first failure.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.java.internal.IvyJavaProject;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

public class ClassesFilesExistenceCheck implements DeploymentValidator
{
  @Override
  public void validate(ValidationContext context)
  {
    new Validator(context).validate();
  }

  private static class Validator
  {
    private final ValidationContext ctx;
    private final IResourcePersistencyService resourcePs;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
      this.resourcePs = IResourcePersistencyService.instance();
    }

    private void validate()
    {
      IvyJavaProject javaProject = new IvyJavaProject(ctx.projectToDeploy());
      try
      {
        List<IPath> paths = javaProject.sourceFolders();
        for (IPath path : paths)
        {
          IFolder sourceFolder = resourcePs.getFolder(path);
          // The workspace folder is turned into an absolute file system path so java.nio can walk
          // it and relativize the java files against it.
          Path sourceDir = sourceFolder.getLocation().toFile().toPath();
          List<Path> javaFiles = searchJavaFiles(sourceDir);
          // The output folder is looked up per source folder, so different source folders can
          // compile into different class folders.
          IFolder out = resourcePs.getFolder(javaProject.outputFolderOf(sourceFolder));
          checkClassFiles(sourceDir, javaFiles, out);
        }
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private List<Path> searchJavaFiles(Path path)
    {
      // A source folder missing on disk yields no files instead of failing the walk.
      if (!Files.isDirectory(path))
      {
        return List.of();
      }
      try (var walker = Files.walk(path))
      {
        // The walk descends into all subdirectories, and the extension comparison is
        // case-sensitive, so only files ending exactly in "java" are checked.
        return walker
                .filter(file -> "java".equals(PathUtils.toExtension(file)))
                .toList();
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private void checkClassFiles(Path sourceDir, List<Path> javaFiles, IFolder classFolder) throws IOException
    {
      for (Path javaFile : javaFiles)
      {
        checkClassFile(sourceDir, javaFile, classFolder);
      }
    }

    private void checkClassFile(Path sourceDir, Path javaFile, IFolder classFolder) throws IOException
    {
      // strip the extension and the source folder to get the path inside the source folder
      String relativeClassFilePath = StringUtils.substringBeforeLast(sourceDir.relativize(javaFile).toString(), ".");
      // The class file is resolved below the output folder's location.
      // Example: javaFile /p/src/a/B.java in source folder /p/src and output folder /p/classes give
      // /p/classes/a/B.class.
      Path classFile = classFolder.getLocation().toFile().toPath().resolve(relativeClassFilePath + ".class");
      // Only the one class file named after each java file is checked.
      if (!Files.exists(classFile))
      {
        var issue = ValidationIssue.error()
                .message("Missing class file ''{0}'' for java file ''{1}''")
                .howToFix("Rebuild your ivy project")
                .arg(classFile.toAbsolutePath().toString())
                .arg(javaFile.toAbsolutePath().toString());
        ctx.issue(issue);
      }
      else if (Files.getLastModifiedTime(classFile).toMillis() < Files.getLastModifiedTime(javaFile).toMillis())
      {
        var issue = ValidationIssue.error()
                .message("The class file ''{0}'' is older than the java file ''{1}''")
                .howToFix("Rebuild your ivy project")
                .arg(classFile.toAbsolutePath().toString())
                .arg(javaFile.toAbsolutePath().toString());
        ctx.issue(issue);
      }
    }
  }
}
