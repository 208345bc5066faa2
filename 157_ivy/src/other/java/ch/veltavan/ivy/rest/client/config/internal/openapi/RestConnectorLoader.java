/*
 * Loads the REST service description packed in a generated client jar. The project-level entry
 * point finds the jar from the client UUID and goes through SpecCache. The stream entry point
 * buffers the jar, then reads its manifest for the NAMESPACE attribute and its OpenAPI document.
 * Both are passed to OpenApiTranslator to build the RestServiceSpec.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.rest.client.config.restricted.JaxRsClientPath;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiSpecParser;
import ch.veltavan.log.Logger;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class RestConnectorLoader
{
  private static final Logger LOGGER = Logger.getLogger(RestConnectorLoader.class);

  public static RestServiceSpec load(IProject project, UUID client)
  {
    // The jar's project-relative path is derived from the client UUID by JaxRsClientPath.
    var clientJar = project.getFile(JaxRsClientPath.evalServiceJar(client));
    return SpecCache.computeIfAbsent(clientJar, () -> load(clientJar));
  }

  private static RestServiceSpec load(IFile clientJar)
  {
    // Any failure, such as an unreadable jar or a missing entry, is logged as a warning and turned
    // into null. Because the cache stores no null, the next call tries again.
    try (var is = clientJar.getContents())
    {
      return load(is);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not read connector from rest client jar: " + clientJar.getName(), ex);
      return null;
    }
  }

  public static RestServiceSpec load(InputStream jarIn) throws IOException
  {
    try (var copyStream = new ByteArrayOutputStream();)
    {
      // The whole jar is buffered in memory because a ZipInputStream reads forward only, and the
      // manifest and OpenAPI entries are searched in two separate passes, each over its own copy
      // of the bytes.
      jarIn.transferTo(copyStream);

      try (var manifestIn = new ByteArrayInputStream(copyStream.toByteArray());
              var openApiIn = new ByteArrayInputStream(copyStream.toByteArray());)
      {
        var manifest = loadManifest(manifestIn);
        var openApi = loadOpenApi(openApiIn);
        // The manifest's NAMESPACE main attribute becomes the namespace the translator uses for
        // generated types.
        return new OpenApiTranslator(openApi, manifest.getMainAttributes().getValue("NAMESPACE")).translate();
      }
    }
  }

  static OpenAPI loadOpenApi(InputStream in) throws IOException
  {
    try (var zipIn = new ZipInputStream(in);)
    {
      try (var openApiIn = findOpenApiStream(zipIn);)
      {
        return new OpenApiSpecParser().parse(openApiIn);
      }
    }
  }

  private static InputStream findOpenApiStream(ZipInputStream zipIn) throws IOException
  {
    // Looks for an entry named openapi.json or openapi.yaml in the jar.
    return ZipUtil.fileInputStreamOfZipInputStream(zipIn, "openapi.json", "openapi.yaml");
  }

  private static Manifest loadManifest(InputStream in) throws IOException
  {
    try (var zipIn = new ZipInputStream(in);)
    {
      try (var manifestIn = ZipUtil.fileInputStreamOfZipInputStream(zipIn, "META-INF/MANIFEST.MF");)
      {
        return new Manifest(manifestIn);
      }
    }
  }
}
