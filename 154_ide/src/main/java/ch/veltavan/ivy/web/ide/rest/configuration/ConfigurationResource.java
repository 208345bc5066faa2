/*
 * REST endpoint that reads and writes a single configuration file of a project. A GET resolves the
 * process model version from the app and pmv query parameters and returns the file text with its
 * identifier. A POST resolves the version from the identifier's project and writes the content to
 * the identifier's path. It then echoes the request bean. Each call opens and closes the project's
 * file system itself. IOExceptions surface as RuntimeExceptions naming the file and the version.
 */
package ch.veltavan.ivy.web.ide.rest.configuration;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.web.ide.project.ProjectFileSystemProvider;
import ch.veltavan.ivy.web.ide.rest.WebIdeResources;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.nio.file.Paths;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import lombok.SneakyThrows;

@PermitAll
@Path("web-ide/configuration")
@Tag(name = WebIdeResources.TAG)
public class ConfigurationResource
{

  @GET
  @Produces(value = MediaType.APPLICATION_JSON)
  public ConfigurationBean readConfig(@QueryParam("path") String relativePath,
          @QueryParam("app") String app,
          @QueryParam("pmv") String pmv)
  {
    var pmvObj = ProjectIdentifier.pmvOf(app, pmv);
    // Without a path parameter, Paths.get receives null and throws.
    return read(pmvObj, Paths.get(relativePath));
  }

  @SneakyThrows
  private static ConfigurationBean read(IProcessModelVersion pmv, java.nio.file.Path p)
  {
    try (var webResource = ProjectFileSystemProvider.of(pmv))
    {
      try (var fs = webResource.fs())
      {
        var fileText = fs.root().file(p.toString()).read().string();
        // The identifier is derived from the requested path. The client gets back the path it
        // asked for, relativized only if it lies under the project directory.
        return new ConfigurationBean(ConfigurationIdentifier.of(pmv, p), fileText);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to read config file " + p
              + " of pmv " + pmv.getName(),
              ex);
    }
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public ConfigurationBean writeConfig(ConfigurationBean configuration)
  {
    return write(configuration);
  }

  @SneakyThrows
  private static ConfigurationBean write(ConfigurationBean configuration)
  {
    var id = configuration.id();
    // The version comes from the bean's project identifier, not from query parameters as in
    // readConfig.
    var pmv = id.project().toPmv();
    try (var webResource = ProjectFileSystemProvider.of(pmv))
    {
      try (var fs = webResource.fs())
      {
        // id.path() is used as a plain string, the same form the list endpoint returns.
        fs.root().file(id.path()).write().string(configuration.content());
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to write config file " + id.path()
              + " of pmv " + pmv.getName(),
              ex);
    }
    // The request bean is returned unchanged; the file is not read back.
    return configuration;
  }

}
