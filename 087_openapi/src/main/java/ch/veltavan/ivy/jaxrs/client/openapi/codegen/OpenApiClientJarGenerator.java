/*
 * Turns an OpenAPI spec into a client jar: it fetches and parses the spec lazily, generates and
 * compiles Java sources in a work directory, and packs the results with the raw spec text and a
 * manifest into a jar named after the spec. The parsed model and raw text are cached in fields,
 * and the setters only affect a later createJar call.
 */
package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import ch.veltavan.api.API;
import ch.veltavan.io.PathUtils;
import ch.veltavan.io.TemporaryDirectory;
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

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class OpenApiClientJarGenerator
{
  public final URI uri;
  public final OpenApiSpecParser apiParser = new OpenApiSpecParser();

  private OpenAPI openApi;
  private String openApiRaw;
  private String modelPackage;
  private Path clientBuildDir;
  private Function<JdtCompiler.JdtResult, Boolean> errorHandler;
  private boolean skipCodegen;

  public OpenApiClientJarGenerator(URI uri)
  {
    this.uri = uri;
  }

  public OpenAPI getOpenApi()
  {
    // The spec is fetched and parsed only once; openApiRaw is set here and is later written into
    // the jar.
    if (openApi == null)
    {
      this.openApiRaw = loadContent(uri);
      this.openApi = apiParser.parse(openApiRaw);
    }
    return this.openApi;
  }

  private static String loadContent(URI specUri)
  {
    API.checkParameterNotNull(specUri, "specUri");
    try
    {
      // Any load failure, checked or not, is rethrown unchecked with the URI in its message.
      return new CodegenConfigurator().loadSpecContent(specUri.toString(), Collections.emptyList());
    }
    catch(Exception ex)
    {
      throw new RuntimeException("Failed to load OpenAPI specification from "+specUri, ex);
    }
  }

  public void setModelPackage(String modelPackage)
  {
    this.modelPackage = modelPackage;
  }

  /**
   * specifies where to build the client lib jar file
   */
  public void setClientBuildDir(Path outDir)
  {
    this.clientBuildDir = outDir;
  }

  public Path createJar(IProgressMonitor monitor) throws IOException
  {
    // Progress units are 50 for codegen, 30 for compile and 20 for the archive; skipped steps
    // leave their share unused.
    SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

    // Without a set build directory, a new temp directory is used, and it is deleted on JVM exit.
    Path clientDir = Optional.ofNullable(clientBuildDir)
            .orElseGet(() -> createTempDir("openApiClient"));
    Path workDir = clientDir.resolve("work");

    OpenApiCodegen codegen = new OpenApiCodegen(getOpenApi());
    codegen.setPackage(modelPackage);

    List<File> sources = new ArrayList<>();
    if (!skipCodegen)
    {
      // With codegen skipped the list stays empty, so compiling is skipped too.
      sources.addAll(codegen.generateSources(workDir.toFile(), subMonitor.split(50)));
    }

    Path srcGenerated = workDir.resolve("src_generated");
    Path classes = workDir.resolve("classes");
    try
    {
      if (!sources.isEmpty())
      {
        SubMonitor compileMonitor = subMonitor.split(30);
        compileMonitor.setTaskName("Compile sources");
        compile(compileMonitor, classes, sources);
      }

      subMonitor.split(20).setTaskName("Create archive");
      Path zipFile = clientDir.resolve(getSpecName() + ".jar");
      // The zip file system opened with create=true would reopen an old archive, so any leftover
      // jar is removed first.
      Files.deleteIfExists(zipFile);
      try (Zipper zipper = new Zipper(zipFile))
      {
        // Zipper keeps the first copy of a path, so on a clash the source entry wins over the one
        // from classes.
        zipper.addDir(srcGenerated);
        zipper.addDir(classes);
        Files.writeString(getSpecTargetPath(zipper), openApiRaw, StandardOpenOption.CREATE);
        ManifestWriter.writeManifest(zipper, uri, codegen.getModelPkg());
      }
      return zipFile;
    }
    finally
    {
      // Runs even on failure; the jar lies in clientDir, outside workDir, so it survives.
      PathUtils.delete(workDir);
    }
  }

  private void compile(IProgressMonitor monitor, Path classes, List<File> sources) throws IOException
  {
    Files.createDirectories(classes);
    var result = new OpenApiCompiler(classes.toFile())
            .compile(sources, monitor);
    if (!result.success())
    {
      if (errorHandler != null)
      {
        // A true result accepts the failed compile, and packaging goes on with whatever classes
        // exist; false, or no handler, throws with the compiler's error text.
        var confirmed = errorHandler.apply(result);
        if (confirmed)
        {
          return;
        }
      }
      throw new RuntimeException("Compilation failure while generating OpenAPI client:\n"
              +result.error());
    }
  }

  private Path getSpecTargetPath(Zipper zipper)
  {
    // Text that starts with { after trimming is stored as openapi.json, and anything else as
    // openapi.yaml.
    if (openApiRaw.trim().startsWith("{"))
    {
      return zipper.getPath("openapi.json");
    }
    return zipper.getPath("openapi.yaml");
  }

  /**
   * specs are assumed to be accessible by url - where name is the last URI
   * element
   *
   * @return spec name
   */
  private String getSpecName()
  {
    // The path /specs/petstore.json yields petstore.json, hence petstore.json.jar; a path without
    // a slash yields an empty name, giving .jar.
    return StringUtils.substringAfterLast(uri.getPath(), "/");
  }

  private static Path createTempDir(String name)
  {
    try
    {
      return TemporaryDirectory.create()
              .prefix(name)
              .cleanAndDeleteOnExit()
              .toPath();
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to create temp dir "+name, ex);
    }
  }

  public void setErrorHandler(Function<JdtCompiler.JdtResult, Boolean> errorHandler)
  {
    this.errorHandler = errorHandler;
  }

  public void skipCodegen(boolean skip)
  {
    skipCodegen = skip;
  }
}
