package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.java.internal.IvyJavaProject;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * For each Java file in each source folder, reports an error when the class file in that folder's
 * output folder is missing or older than the source.
 */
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
      Path projectDir = ctx.projectToDeploy().getLocation().toFile().toPath();
      IvyJavaProject javaProject = new IvyJavaProject(ctx.projectToDeploy());
      try
      {
        List<IPath> paths = javaProject.sourceFolders();
        for (IPath path : paths)
        {
          IFolder sourceFolder = resourcePs.getFolder(path);
          List<Path> javaFiles = searchJavaFiles(sourceFolder);
          IFolder out = resourcePs.getFolder(javaProject.outputFolderOf(sourceFolder));
          checkClassFiles(projectDir, javaFiles, out);
        }
      }
      catch (Exception ex)
      {
        // Any failure stops the whole validation, wrapped unchecked, instead of becoming an issue.
        throw new RuntimeException(ex);
      }
    }

    private List<Path> searchJavaFiles(IFolder sourceFolder)
    {
      Path path = sourceFolder.getLocation().toFile().toPath();
      if (!Files.isDirectory(path))
      {
        // A configured source folder that does not exist contributes no files and no issue.
        return List.of();
      }
      try (var walker = Files.walk(path))
      {
        return walker
                .filter(file -> "java".equals(PathUtils.toExtension(file)))
                .toList();
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private void checkClassFiles(Path projectDir, List<Path> javaFiles, IFolder classFolder) throws IOException
    {
      for (Path javaFile : javaFiles)
      {
        checkClassFile(projectDir, javaFile, classFolder);
      }
    }

    private void checkClassFile(Path projectDir, Path javaFile, IFolder classFolder) throws IOException
    {
      // strip the extension and the first folder below the project directory to get the path inside the source folder
      String relativeClassFilePath = StringUtils.substringBeforeLast(javaFile.toAbsolutePath().toString(), ".");
      int pos = relativeClassFilePath.indexOf(File.separator, projectDir.toAbsolutePath().toString().length()+1);
      relativeClassFilePath = relativeClassFilePath.substring(pos+1);
      // Only the output folder's name is used, so it is resolved directly below projectDir.
      // Example: projectDir /p, javaFile /p/src/a/B.java and output folder "classes" give
      // /p/classes/a/B.class.
      String relativeProjectClassFilePath = classFolder.getName() + File.separator + relativeClassFilePath + ".class";
     
      Path classFile = projectDir.resolve(relativeProjectClassFilePath);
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
