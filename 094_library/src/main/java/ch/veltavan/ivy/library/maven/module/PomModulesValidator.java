/*
 * Reports a warning for each module entry in a Maven POM whose folder does not exist in the held
 * project, with the folder name and, when known, the module's line. validate reads the POM through
 * load and takes its modules only when packaging is pom. It then puts the POM name into each entry
 * and tests the result as a folder path relative to the project.
 */
package ch.veltavan.ivy.library.maven.module;

import ch.veltavan.ivy.library.internal.model.MavenPomLoader;
import ch.veltavan.ivy.library.maven.ParseResult;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.maven.model.Model;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public class PomModulesValidator
{
  public static final String ATTRIBUTE_PROJECT_NAME = "projectName";
  private final IProject project;

  public PomModulesValidator(IProject project)
  {
    this.project = project;
  }
  
  public void validate(IvyValidationResult result)
  {
    // The validated resource must be an IFile; any other type makes this cast throw
    // ClassCastException.
    IFile pomFile = (IFile) result.getValidationResource();
    ParseResult parsed = load(pomFile);
    // load returns null when reading or parsing fails, so an unreadable POM gets no warnings.
    if (parsed == null)
    {
      return;
    }
    // Keys keep the module text as written and values hold the folder names, so
    // "${project.name}-test" with name "shop" maps to "shop-test".
    Map<String, String> modules = getModules(parsed.model()).stream()
            .collect(Collectors.toMap(Function.identity(), module -> expand(parsed.model(), module)));
    modules.entrySet().stream()
    .filter(m -> !exists(m.getValue()))
    .forEach(m -> {
      IvyValidationMessage message = result.addValidationWarning("Project ''{0}'' does not exist. Press CTR+1 to create it.", m.getValue());
      message.setAttribute(ATTRIBUTE_PROJECT_NAME, m.getValue());
      // The line lookup uses the unexpanded key, and the marker gets no line attribute when the
      // loader recorded none for it.
      Optional
        .ofNullable(parsed.lineModules().get(m.getKey()))
        .ifPresent(no -> {
          message.setAttribute(IMarker.LINE_NUMBER, no);
        });
    });
  }
  
  private boolean exists(String module)
  {
    IFolder folder = project.getFolder(new Path(module));
    if (folder == null)
    {
      return false;
    }
    return folder.exists();
  }
  
  private String expand(Model model, String module)
  {
    String name = model.getName();
    if (name == null)
    {
      return module;
    }
    return module.replace("${project.name}", name);
  }

  public static ParseResult load(IFile pomFile)
  {
    try(InputStream is = pomFile.getContents())
    {
      MavenPomLoader loader = new MavenPomLoader();
      return loader.loadResult(is);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  private List<String> getModules(Model pom)
  {
    // A POM without a packaging value does not equal "pom" here, so it is treated as having no
    // modules.
    if (!Objects.equals("pom", pom.getPackaging()))
    {
      return List.of();
    }
    return Optional.ofNullable(pom.getModules()).orElse(List.of());
  }
}
