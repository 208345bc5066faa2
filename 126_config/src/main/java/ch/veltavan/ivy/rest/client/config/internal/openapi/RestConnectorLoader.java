/*
 * Loads the REST service description bundled in a generated client jar. The jar path comes from
 * the client UUID, and the parsed result is cached by client and jar modification time. A jar that
 * cannot be read yields a cached empty sentinel, which load turns into Optional.empty. The jar
 * bytes are buffered in memory so the archive can be scanned twice: once for its manifest and once
 * for openapi.json or openapi.yaml. The manifest's NAMESPACE attribute and the parsed OpenAPI
 * model then go to OpenApiTranslator.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.rest.client.config.restricted.JaxRsClientPath;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiSpecParser;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;

public class RestConnectorLoader {

  /**
   * Sentinel for a failed load. It is compared with equals, so any spec with no resources also
   * maps to Optional.empty.
   */
  private static final RestServiceSpec EMPTY_SPEC = new RestServiceSpec(Set.of());

  private static final Logger LOGGER = Logger.getLogger(RestConnectorLoader.class);

  public static Optional<RestServiceSpec> load(Project project, UUID client) {
    var clientJar = project.fs().root().file(JaxRsClientPath.evalServiceJar(client));
    // The loader lambda runs only on a cache miss for this client and jar timestamp.
    var spec = RestSpecCache.computeIfAbsent(client, clientJar, () -> load(clientJar));
    if (EMPTY_SPEC.equals(spec)) {
      return Optional.empty();
    }
    return Optional.ofNullable(spec);
  }

  private static RestServiceSpec load(FileResource clientJar) {
    try (var jarIn = clientJar.read().inputStream()) {
      return load(jarIn);
    } catch (Exception ex) {
      LOGGER.warn("Could not read connector from rest client jar: " + clientJar.name(), ex);
    }
    // The failure sentinel is returned instead of null so that it gets cached. An unchanged broken
    // jar is then not re-read and the warning is not logged again.
    return EMPTY_SPEC;
  }

  public static RestServiceSpec load(InputStream jarIn) throws IOException {
    // A ZipInputStream can only be read forward once. Copying the whole jar into a byte array lets
    // the manifest and the OpenAPI entry be found in two independent passes.
    try (var copyStream = new ByteArrayOutputStream()) {
      jarIn.transferTo(copyStream);
      try (var manifestIn = new ByteArrayInputStream(copyStream.toByteArray());
           var openApiIn = new ByteArrayInputStream(copyStream.toByteArray())) {
        var manifest = loadManifest(manifestIn);
        var openApi = loadOpenApi(openApiIn);
        // If the manifest has no NAMESPACE attribute, getValue yields null and that null is passed
        // to the translator's TypeParser.
        return new OpenApiTranslator(openApi, manifest.getMainAttributes().getValue("NAMESPACE")).translate();
      }
    }
  }

  static OpenAPI loadOpenApi(InputStream in) throws IOException {
    try (var zipIn = new ZipInputStream(in)) {
      try (var openApiIn = findOpenApiStream(zipIn)) {
        return new OpenApiSpecParser().parse(openApiIn);
      }
    }
  }

  private static InputStream findOpenApiStream(ZipInputStream zipIn) throws IOException {
    // The OpenAPI document is located by either of the two entry names, so both JSON and YAML
    // forms are accepted.
    return ZipUtil.fileInputStreamOfZipInputStream(zipIn, "openapi.json", "openapi.yaml");
  }

  private static Manifest loadManifest(InputStream in) throws IOException {
    try (var zipIn = new ZipInputStream(in)) {
      try (var openApiIn = ZipUtil.fileInputStreamOfZipInputStream(zipIn, "META-INF/MANIFEST.MF")) {
        return new Manifest(openApiIn);
      }
    }
  }

}
