/*
 * Finds image files under the project's webContent/icons folder and turns res:/ URIs into browser
 * URLs for the faces resource servlet. A Resolver holds the engine base URI. It looks for the
 * resource in the current project first and then in its required projects. constructUrl then
 * builds the URL from the owning project's app context path, its id and the scheme's library
 * suffix.
 */
package ch.veltavan.ivy.lsp.common.icon;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class ProjectIconResources
{
  private final ProjectModel project;

  /**
   * Matched against the lower-cased extension, so Logo.PNG counts as png.
   */
  private static final Set<String> SUPPORTED_FORMATS = Set.of(
          "png",
          "jpg",
          "jpeg",
          "gif",
          "svg",
          "webp"
  );

  public ProjectIconResources(ProjectModel project)
  {
    this.project = project;
  }

  /**
   * Lazy stream of every file below webContent/icons with a supported extension; findIcons
   * consumes it.
   */
  public Stream<FileResource> findWebContentIcons()
  {
    return project.fs().root()
            .folder("webContent")
            .folder("icons")
            .allFiles()
            .filter(ProjectIconResources::isSupportedFormat);
  }

  /**
   * Inner class, so every lookup uses the enclosing project model.
   */
  public class Resolver
  {
    private final String engineBaseUri;

    public Resolver(String engineBaseUri)
    {
      this.engineBaseUri = engineBaseUri;
    }

    /**
     * Falls back to the cms scheme only when the webContent attempt is empty, which also happens
     * when no project has the file.
     */
    public Optional<String> resolveAbsolute(String iconUri)
    {
      return absoluteWebContentUrl(iconUri)
              .or(() -> absoluteCmsUrl(iconUri));
    }

    /**
     * The full URI is both the file to look up and the URL path, unlike the cms case.
     */
    public Optional<String> absoluteWebContentUrl(String iconUri)
    {
      return ResScheme.of(iconUri)
              .filter(scheme -> scheme==ResScheme.WEB_CONTENT)
              .flatMap(scheme -> buildAbsoluteUrl(project, iconUri, iconUri, scheme, engineBaseUri));
    }

    private Optional<String> absoluteCmsUrl(String iconUri)
    {
      return ResScheme.of(iconUri)
          .filter(scheme -> scheme == ResScheme.CMS)
          .flatMap(scheme -> {
            // Drops the last extension for the URL only: res:/cms/logo.png becomes res:/cms/logo,
            // while the file lookup still uses the full URI.
            String urlPath = StringUtils.substringBeforeLast(iconUri, ".");
            return buildAbsoluteUrl(project, iconUri, urlPath, scheme, engineBaseUri);
          });
    }

    /**
     * distinct works because ProjectIcon is a record, so icons with equal path, name and uri
     * collapse into one.
     */
    public List<ProjectIcon> findIcons()
    {
      return findWebContentIcons()
              .map(this::toIcon)
              .distinct()
              .toList();
    }

    private ProjectIcon toIcon(FileResource file)
    {
      var iconUri = "res:/" + file.path().toString();
      // If no URL can be built, the res:/ URI itself becomes the path.
      var path = absoluteWebContentUrl(iconUri).orElse(iconUri);
      var name = PathUtils.toBasename(file.name());
      return new ProjectIcon(path, name, iconUri);
    }
  }

  public record ProjectIcon(String path, String name, String uri)
  {
  }

  private static Optional<String> buildAbsoluteUrl(ProjectModel projectModel,
          String resource, String urlPath, ResScheme scheme, String engineBaseUri)
  {
    // A null project means no URL, so the result is empty.
    Project project = Project.of(projectModel);
    if (project == null)
    {
      return Optional.empty();
    }
    return findProjectWithResource(project, resource)
            .map(p -> constructUrl(p, urlPath, scheme, engineBaseUri));
  }

  private static String constructUrl(Project project, String urlPath,
          ResScheme scheme, String engineBaseUri)
  {
    StringBuilder url = new StringBuilder();
    // engineBaseUri is added only in dev mode; otherwise the URL starts at the context path.
    if (project.app().securityContext().isDevMode())
    {
      url.append(engineBaseUri);
    }
    url.append(project.app().contextPath());
    url.append("/faces/jakarta.faces.resource");
    // Skips the scheme prefix: for res:/webContent/icons/a.png this appends /icons/a.png, and the
    // query then ends in ?ln=xpertivy-<id>-webContent.
    url.append(urlPath, scheme.prefix.length(), urlPath.length());
    url.append("?ln=xpertivy-");
    url.append(project.id());
    url.append(scheme.libSuffix);
    return url.toString();
  }

  /**
   * The library id comes from the project that owns the file, which may be a required project
   * rather than the current one.
   */
  private static Optional<Project> findProjectWithResource(Project currentProject, String resource)
  {
    if (hasResource(currentProject.model(), resource))
    {
      return Optional.of(currentProject);
    }
    return currentProject.allRequiredProjects()
            .filter(project -> hasResource(project.model(), resource))
            .findAny();
  }

  private static boolean hasResource(ProjectModel project, String resourcePath)
  {
    // Cuts at the first ":/", so res:/webContent/icons/a.png is checked as webContent/icons/a.png
    // under the root; input without ":/" is never found.
    int schemeEnd = resourcePath.indexOf(":/");
    if (schemeEnd < 0)
    {
      return false;
    }
    return project.fs().root().file(resourcePath.substring(schemeEnd + 2)).exists();
  }

  public Resolver resolver(String engineBaseUri)
  {
    return new Resolver(engineBaseUri);
  }

  public enum ResScheme
  {
    WEB_CONTENT("res:/webContent", "-webContent"),
    CMS("res:/cms", "-cms");

    final String prefix;
    final String libSuffix;

    ResScheme(String prefix, String libSuffix)
    {
      this.prefix = prefix;
      this.libSuffix = libSuffix;
    }

    /**
     * Returns the first scheme in declaration order whose prefix starts the URI; any other string
     * gives empty.
     */
    public static Optional<ResScheme> of(String uri)
    {
      return Arrays.stream(values())
              .filter(scheme -> uri.startsWith(scheme.prefix))
              .findFirst();
    }
  }

  private static boolean isSupportedFormat(FileResource file)
  {
    String extension = PathUtils.toExtension(file.name()).toLowerCase();
    return SUPPORTED_FORMATS.contains(extension);
  }
}
