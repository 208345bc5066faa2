/*
 * Turns an OpenAPI specification at a URI into a jar that holds generated Java sources, their
 * compiled classes, the raw specification text and a manifest. The specification is loaded and
 * parsed once, lazily, and both the parsed model and the raw text are kept for later use.
 * createJar generates sources into a work directory, compiles them, packs the results through
 * Zipper and removes the work directory, which leaves only the jar in the output directory.
 */
package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import ch.veltavan.api.API;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiSpecParser;

import io.swagger.codegen.v3.config.CodegenConfigurator;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class OpenApiClientJarGenerator {

  public final URI uri;
  public final OpenApiSpecParser apiParser = new OpenApiSpecParser();
  private OpenAPI openApi;
  private String openApiRaw;
  private String modelPackage;
  private java.nio.file.Path clientBuildDir;
  private Function<JdtCompiler.JdtResult, Boolean> errorHandler;
  private boolean skipCodegen;

  public OpenApiClientJarGenerator(URI uri) {
    this.uri = uri;
  }

  public OpenAPI getOpenApi() {
    // Loading here also fills openApiRaw, and createJar relies on this call having happened before
    // it writes the raw text into the jar.
    if (openApi == null) {
      this.openApiRaw = loadContent(uri);
      openApi = apiParser.parse(openApiRaw);
    }
    return openApi;
  }

  private static String loadContent(URI specUri) {
    API.checkParameterNotNull(specUri, "specUri");
    try {
      return new CodegenConfigurator().loadSpecContent(
              specUri.toString(),
              Collections.emptyList());
    } catch(Exception ex) {
      throw new RuntimeException("Failed to load OpenAPI specification from " + specUri, ex);
    }
  }

  public void setModelPackage(String modelPackage) {
    this.modelPackage = modelPackage;
  }

  public void setClientBuildDir(Path outDir) {
    this.clientBuildDir = outDir;
  }

  /**
   * @param monitor 
   * @return path to the built jar client
   * @throws IOException
   */
  @SneakyThrows
  public java.nio.file.Path createJar(IProgressMonitor monitor) throws IOException {
    var progress = SubMonitor.convert(monitor, 100);
    // Without an explicit build directory, a fresh temp directory with the prefix openApiClient is
    // used, and the jar stays there after the work subdirectory is deleted.
    java.nio.file.Path outDir = Optional.ofNullable(clientBuildDir).orElseGet(
            () -> createTempDir("openApiClient"));
    java.nio.file.Path workDir = outDir.resolve("work");
    var generator = new OpenApiCodegen(getOpenApi());
    generator.setPackage(modelPackage);
    var sources = new ArrayList<File>();
    // When codegen is skipped the source list stays empty, so compilation is skipped too, and
    // addDir silently ignores directories that were never created.
    if (!skipCodegen) {
      sources.addAll(generator.generateSources(workDir.toFile(), progress.split(50)));
    }
    var srcGenerated = workDir.resolve("src_generated");
    var classes = workDir.resolve("classes");
    
    try {
      if (!sources.isEmpty()) {
        // Out of 100 progress units, 50 go to codegen, 30 to compiling and 20 to archiving.
        var compileMonitor = progress.split(30);
        compileMonitor.setTaskName("Compile sources");
        compile(compileMonitor, classes, sources);
      }
      progress.split(20).setTaskName("Create archive");
      // The jar is named after the last segment of the URI path plus .jar; for example, the path
      // /specs/petstore.yaml gives petstore.yaml.jar.
      var zipFile = outDir.resolve(getSpecName() + ".jar");
      // Deleting first makes the zip filesystem start a new archive rather than open an old one,
      // whose existing entries addDir would keep.
      Files.deleteIfExists(zipFile);
      try (var fileSystem = new Zipper(zipFile)) {
        // Sources are added before classes, and addDir skips entries that already exist, so on a
        // path present in both the copy from the sources wins.
        fileSystem.addDir(srcGenerated);
        fileSystem.addDir(classes);
        Files.writeString(getSpecTargetPath(fileSystem), this.openApiRaw, StandardOpenOption.CREATE);
        ManifestWriter.writeManifest(fileSystem, this.uri, generator.getModelPkg());
      }
      return zipFile;
    } finally {
      // Runs on success and on failure, so intermediate sources and classes are removed either
      // way.
      FileUtils.deleteDirectory(workDir.toFile());
    }
  }

  private void compile(IProgressMonitor monitor, java.nio.file.Path classes, List<File> sources)
          throws IOException {
    Files.createDirectories(classes);
    JdtCompiler.JdtResult result = new OpenApiCompiler(classes.toFile())
            .compile(sources, monitor);
    if (!result.success()) {
      if (errorHandler != null) {
        var ignoreError = errorHandler.apply(result);
        // A true answer from the handler ends the method normally, so the jar is still built with
        // whatever classes were compiled.
        if (ignoreError) {
          return;
        }
      }
      throw new RuntimeException("Compilation failure while generating OpenAPI client:\n" + result.error());
    }
  }

  private java.nio.file.Path getSpecTargetPath(Zipper fileSystem) {
    // Leading whitespace is ignored; text that starts with a brace is stored as JSON and anything
    // else as YAML.
    if (this.openApiRaw.trim().startsWith("{")) {
      return fileSystem.getPath("openapi.json");
    }
    return fileSystem.getPath("openapi.yaml");
  }

  private String getSpecName() {
    return StringUtils.substringAfterLast(uri.getPath(), "/");
  }

  private static java.nio.file.Path createTempDir(String name) {
    try {
      return Files.createTempDirectory(name);
    } catch (IOException ex) {
      throw new RuntimeException("Failed to create temp dir " + name, ex);
    }
  }

  public void setErrorHandler(Function<JdtCompiler.JdtResult, Boolean> errorHandler) {
    this.errorHandler = errorHandler;
  }

  public void skipCodegen(boolean wantSkip) {
    this.skipCodegen = wantSkip;
  }
}
