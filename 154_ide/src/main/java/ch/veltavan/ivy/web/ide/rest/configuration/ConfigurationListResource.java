/*
 * REST endpoint listing the configuration files of every project in all applications the current
 * security context can see. For each process model version it opens the project's file system and
 * asks a ConfigurationResolver for config/variables.yaml and the cms resource. It then flattens
 * the identifiers from all versions into one list. A version with neither resource contributes
 * nothing. An IOException while opening or closing a file system aborts the whole listing with a
 * RuntimeException naming that version.
 */
package ch.veltavan.ivy.web.ide.rest.configuration;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.web.ide.project.ProjectFileSystemProvider;
import ch.veltavan.ivy.web.ide.rest.WebIdeResources;
import ch.veltavan.util.io.resource.FileSystem;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import lombok.SneakyThrows;

@PermitAll
@Path("web-ide/configurations")
@Tag(name = WebIdeResources.TAG)
public class ConfigurationListResource
{

  /**
   * @return List of all configurations
   */
  @GET
  @Produces(value = MediaType.APPLICATION_JSON)
  public List<ConfigurationIdentifier> configurations()
  {
    // Applications come from the repository bound to the caller's current security context.
    return IApplicationRepository.of(ISecurityContext.current())
            .all()
            .stream()
            .flatMap(IApplication::getProcessModelVersions)
            .flatMap(ConfigurationListResource::resolveConfigFiles)
            .toList();
  }

  @SneakyThrows
  private static Stream<ConfigurationIdentifier> resolveConfigFiles(IProcessModelVersion pmv)
  {
    // Returning the stream after both file systems close is fine. The resolver has already
    // collected its identifiers eagerly, so the stream only holds finished values.
    try (var webResource = ProjectFileSystemProvider.of(pmv))
    {
      try (var fs = webResource.fs())
      {
        return resolveConfigFiles(pmv, fs);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to resolve config files for " + pmv.getName(), ex);
    }
  }

  private static Stream<ConfigurationIdentifier> resolveConfigFiles(IProcessModelVersion pmv, FileSystem fs)
  {
    // The order of these calls sets the order within each version: variables.yaml first, then cms.
    return ConfigurationResolver.of(pmv, fs)
            .addConfigResource("config", "variables.yaml")
            .addConfigResource("cms")
            .buildStream();
  }
}
