package ch.veltavan.ivy.jaxrs.client.openapi;

import ch.veltavan.api.API;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.java.restricted.JarProjectIntegratorService;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiClientJarGenerator;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiSpec;
import ch.veltavan.ivy.jaxrs.client.openapi.config.RestClientConfigUpdate;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.JaxRsClientPath;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * Create a client from an OpenAPI specification.
 * </p>
 * <ol>
 * <li>Generates code and jar from OpenApi spec file</li>
 * <li>Add client to Ivy project </li>
 * <li>Updates the client-config in Ivy project</li>
 * </ol>
 */
public class OpenApiClientCreator
{
  /**
   * Built once from the spec URI. Every option setter below forwards to it, so options must be set
   * before createJar.
   */
  private final OpenApiClientJarGenerator jarGenerator;
  /**
   * Stays null until createJar succeeds. integrate rejects a null jar.
   */
  private Path clientJar;

  public OpenApiClientCreator(URI schemaUri)
  {
    this.jarGenerator = new OpenApiClientJarGenerator(schemaUri);
  }

  /**
   * With skip true no sources are generated or compiled, so the jar gets no classes from this run.
   */
  public OpenApiClientCreator skipCodegen(boolean skip)
  {
    jarGenerator.skipCodegen(skip);
    return this;
  }

  /**
   * Skip the type cleanup of the OpenAPI spec parser.
   * @param skip - true to not use the cleanup
   *        - false to use the cleanup
   * @return this
   */
  public OpenApiClientCreator skipTypeCleanup(boolean skip)
  {
    // The flag is inverted: skip true turns the parser's type cleanup off.
    jarGenerator.apiParser.doTypeCleanup(!skip);
    return this;
  }

  /**
   * Resolve OpenApi service endpoints fully.
   * @param resolve whether to resolve fully or not
   * @return this
   */
  public OpenApiClientCreator resolveFully(boolean resolve)
  {
    jarGenerator.apiParser.swaggerOpts.setResolveFully(resolve);
    return this;
  }

  /**
   * This and compileErrorHandlerUi set the same handler, so whichever is called last wins. A
   * handler returning true accepts a failed compile.
   */
  public OpenApiClientCreator compileErrorHandler(Function<JdtCompiler.JdtResult, Boolean> errorHandler)
  {
    jarGenerator.setErrorHandler(errorHandler);
    return this;
  }

  public OpenApiClientCreator compileErrorHandlerUi(Function<JdtCompiler.JdtResult, Boolean> errorHandlerUi)
  {
    jarGenerator.setErrorHandler(errorHandlerUi);
    return this;
  }

  public OpenApiClientCreator createJar(String namespace, IProgressMonitor monitor)
  {
    // The namespace becomes the package of the generated model classes.
    jarGenerator.setModelPackage(namespace);
    try
    {
      clientJar = jarGenerator.createJar(monitor);
      return this;
    }
    catch(IOException ex)
    {
      throw new RuntimeException("OpenAPI client jar creation failed.", ex);
    }
  }

  /**
   * Precondition: createJar has run. The jar is placed under a path derived from the rest client
   * id, and only then is the client config updated.
   */
  public void integrate(IRestClientConfig restClient, IProgressMonitor monitor)
  {
    API.checkParameterNotNull(clientJar, "clientJar");
    Project project = restClient.getRestClients().getStorage().project();
    var integrator = new JarProjectIntegratorService(clientJar, project, JaxRsClientPath.evalServiceJar(restClient.getId()));
    integrator.integrate(monitor);
    // Reuses the spec that createJar already loaded and parsed, so the URI is not fetched again.
    var spec = new OpenApiSpec(jarGenerator.getOpenApi());
    // save client to config
    RestClientConfigUpdate.update(spec, restClient, jarGenerator.uri);
  }

}
