/*
 * Loads the REST service description for a rest client from the OpenAPI file in its generated
 * source folder and translates it into a RestServiceSpec for a namespace. Results are cached per
 * project id and client key, and the namespace is not part of that key. A missing, unparsable or
 * failing spec is cached as the shared EMPTY_SPEC marker so the lookup is not repeated. Callers
 * receive that marker as an empty Optional.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiSpecParser;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class RestConnectorLoader
{
  /** cached in place of a missing spec, so that a failed lookup is not repeated */
  private static final RestServiceSpec EMPTY_SPEC = new RestServiceSpec(Set.of());
  private static final Logger LOGGER = Logger.getLogger(RestConnectorLoader.class);

  public static Optional<RestServiceSpec> load(ProjectModel project, String key, String namespace)
  {
    var sourceFolder = RestClientSourceFolder.sourceFolder(project, key);
    var spec = RestSpecCache.computeIfAbsent(project.id(), key, () -> load(sourceFolder, namespace));
    // Turns the cached marker into an empty result rather than returning a spec with no entries.
    if (EMPTY_SPEC.equals(spec))
    {
      return Optional.empty();
    }
    return Optional.ofNullable(spec);
  }

  private static RestServiceSpec load(FolderResource sourceFolder, String namespace)
  {
    try
    {
      // openapi.json is preferred over openapi.yaml when both exist; a parser result of null is
      // filtered out and also ends as EMPTY_SPEC.
      return findOpenApiFile(sourceFolder)
              .map(RestConnectorLoader::loadOpenApi)
              .filter(Objects::nonNull)
              .map(api -> new OpenApiTranslator(api, namespace).translate())
              .orElse(EMPTY_SPEC);
    }
    catch (Exception ex)
    {
      // Any exception, including the UncheckedIOException from loadOpenApi or an error during
      // translation, is logged and turned into the empty marker instead of being thrown.
      LOGGER.warn("Could not read connector from source folder: " + sourceFolder, ex);
      return EMPTY_SPEC;
    }
  }

  private static OpenAPI loadOpenApi(FileResource file)
  {
    try (var in = file.read().inputStream())
    {
      return new OpenApiSpecParser().parse(in);
    }
    catch (IOException ex)
    {
      // Rethrown unchecked so the method fits into the Optional.map chain; load catches it.
      throw new UncheckedIOException("Failed to load OpenAPI from " + file, ex);
    }
  }

  private static Optional<FileResource> findOpenApiFile(FolderResource sourceFolder)
  {
    var file = sourceFolder.file("openapi.json");
    if (file.exists())
    {
      return Optional.of(file);
    }
    file = sourceFolder.file("openapi.yaml");
    if (file.exists())
    {
      return Optional.of(file);
    }
    return Optional.empty();
  }
}
