/*
 * Builds a client jar from an OpenAPI specification and installs it into the project that stores a
 * REST client configuration. The option methods forward settings to one OpenApiClientJarGenerator
 * and return this, so they can be chained, and they must be called before createJar to affect the
 * build. createJar runs the generation and keeps the resulting jar path. integrate must come after
 * createJar: it copies that jar into the project and then updates the client configuration from
 * the already-parsed specification.
 */
package ch.veltavan.ivy.jaxrs.client.openapi;

import ch.veltavan.api.API;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.java.restricted.JarProjectIntegratorService;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiClientJarGenerator;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiSpec;
import ch.veltavan.ivy.jaxrs.client.openapi.config.RestClientConfigUpdate;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.JaxRsClientPath;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class OpenApiClientCreator {

  private final OpenApiClientJarGenerator jarGenerator;
  private Path clientJar;

  public OpenApiClientCreator(URI schemaUri) {
    this.jarGenerator = new OpenApiClientJarGenerator(schemaUri);
  }

  public OpenApiClientCreator skipCodegen(boolean value) {
    this.jarGenerator.skipCodegen(value);
    return this;
  }

  public OpenApiClientCreator skipTypeCleanup(boolean value) {
    // The parser flag means the opposite of this method's argument, so passing true turns type
    // cleanup off.
    this.jarGenerator.apiParser.doTypeCleanup(!value);
    return this;
  }

  public OpenApiClientCreator resolveFully(boolean value) {
    this.jarGenerator.apiParser.swaggerOpts.setResolveFully(value);
    return this;
  }

  /**
   * The handler receives a failed compile result; returning true lets the build go on instead of
   * raising an exception.
   */
  public OpenApiClientCreator compileErrorHandler(Function<JdtCompiler.JdtResult, Boolean> ignoreError) {
    this.jarGenerator.setErrorHandler(ignoreError);
    return this;
  }

  public OpenApiClientCreator compileErrorHandlerUi(Function<JdtCompiler.JdtResult, Boolean> ignoreError) {
    this.jarGenerator.setErrorHandler(ignoreError);
    return this;
  }

  public OpenApiClientCreator createJar(String namespace, IProgressMonitor monitor) {
    this.jarGenerator.setModelPackage(namespace);
    try {
      // An IOException is wrapped unchecked, so callers see a RuntimeException that carries the
      // cause.
      this.clientJar = jarGenerator.createJar(monitor);
      return this;
    } catch (IOException ex) {
      throw new RuntimeException("OpenAPI client jar creation failed.", ex);
    }
  }

  /**
   * Will integrate the generated client jar into the given {@link IRestClientConfig}.
   * @param restClient target Client for integration
   * @param monitor
   */
  @SuppressWarnings("restriction")
  public void integrate(IRestClientConfig restClient, IProgressMonitor monitor) {
    // Fails when createJar has not run first, because the jar path is only set there.
    API.checkParameterNotNull(clientJar, "clientJar");
    IProject project = restClient.getRestClients().getStorage().getProject();
    var integrator = new JarProjectIntegratorService(clientJar, project, JaxRsClientPath.evalServiceJar(restClient.getId()));
    integrator.integrate(monitor);
    // getOpenApi returns the model cached while the jar was built, so the specification is not
    // loaded or parsed again here.
    var spec = new OpenApiSpec(this.jarGenerator.getOpenApi());
    RestClientConfigUpdate.update(spec, restClient, this.jarGenerator.uri);
  }

}
