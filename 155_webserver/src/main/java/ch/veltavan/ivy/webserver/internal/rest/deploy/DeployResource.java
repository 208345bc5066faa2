/*
 * Handles the REST upload of a project .iar or a .zip of projects and deploys it into the
 * application named in the path. The request is refused for a cluster server, for the internal
 * "system" application and for names with invalid characters. Deployment options come from the
 * YAML form field, or else are built from the individual form fields. When the X-tail-log header
 * is true, the work goes to ChunkedDeployment for a live 201 stream. Otherwise the deployment runs
 * on the request thread and its buffered log is returned with 200 or 500.
 */
package ch.veltavan.ivy.webserver.internal.rest.deploy;

import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.FORBIDDEN;
import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;
import static org.apache.commons.io.FilenameUtils.getName;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.restricted.DeploymentService;
import ch.veltavan.ivy.deployment.restricted.DeploymentService.FluentDeploy;
import ch.veltavan.ivy.deployment.restricted.DeploymentService.FluentDeploy.DeployStream;
import ch.veltavan.ivy.deployment.restricted.RuntimeOptionsBuilder;
import ch.veltavan.ivy.webserver.internal.rest.deploy.ChunkedDeployment.ChunkedResult;
import ch.veltavan.log.Logger;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Tag(name="engine")
@Path("apps")
public class DeployResource {
  /**
   * Package-visible so ChunkedDeployment can log write and deployment errors under this class.
   */
  final static Logger LOGGER = Logger.getClassLogger(DeployResource.class);

  @Inject
  private DeploymentService deploymentService;
  @Inject
  private IClusterManager clusterManager;

  /**
   * @param applicationName - name of the application to deploy into
   * @param stream - containing the iar file to upload
   * @param fileDetail - descriptor of the iar file
   * @param options - in YAML file format
   */
  @POST
  @Path("{applicationName}")
  @Consumes({ MediaType.MULTIPART_FORM_DATA })
  @Produces(MediaType.TEXT_PLAIN)
  @Operation(description =
  "Deploys a project .iar file or multiple projects in a .zip file to an application."
  )
  @ApiResponses(value =
          {
            @ApiResponse(responseCode = "200", description = "sucessfull deployment: reponse contains logs"),
            @ApiResponse(responseCode = "201", description =
            "live deployment logs. Only if 'X-tail-log' header is true. Will report either --- SUCCESS --- or --- FAILED ---."),
            @ApiResponse(responseCode = "401", description = "authorization error"),
            @ApiResponse(responseCode = "500", description = "deployment failed: response contains fail reasons"),
            @ApiResponse(responseCode = "503", description = "deployment service not available. E.g. in cluster mode")
          })
  public Response deploy(
          @PathParam("applicationName") String applicationName,
          @FormDataParam("fileToDeploy") InputStream stream,
          @Parameter(description =
            "project .iar file or multiple projects in a .zip file",
            required = true)
          @FormDataParam("fileToDeploy") FormDataContentDisposition fileDetail,
          @Parameter(description =
          "deployment options as YAML file. If defined, the specific params below will be ignored.") @FormDataParam("deploymentOptions") String options,
          @FormDataParam("deployTestUsers") String deployTestUsers,
          @FormDataParam("targetVersion") String targetVersion,
          @FormDataParam("targetState") String targetState,
          @FormDataParam("targetFileFormat") String targetFileFormat,
          @DefaultValue ("false") @Parameter(description =
          "enables live deployment log feedback with chunked response.")
          @HeaderParam(ChunkedResult.HEADER) Boolean tail)
          throws IOException
  {
    // The checks run in a fixed order (cluster mode, then "system", then name format), and the
    // first one that fails decides the response.
    var problemResponse = checkProblems(applicationName);
    if (problemResponse.isPresent())
    {
      return problemResponse.get();
    }

    // The four individual form fields only take effect when no YAML options were sent; see
    // optionsYaml.
    var optionBuilder = new RuntimeOptionsBuilder(deployTestUsers, targetVersion, targetState, targetFileFormat);
    options = optionsYaml(options, optionBuilder);

    // getName drops any directory part of the client-supplied file name, so "dir/app.iar" becomes
    // "app.iar".
    var deployable = new DeployStream(getName(fileDetail.getFileName()), stream);
    var deployer = deploymentService.deployToApp(deployable, applicationName)
            .options(options);

    // With no header, @DefaultValue makes tail false, so the blocking path is the default.
    if (tail)
    {
      return new ChunkedDeployment(deployer).deployResponsive();
    }
    return deployBlocking(deployer);
  }

  private Optional<Response> checkProblems(String applicationName)
  {
    // A cluster server always gets 503, whatever application is named.
    if (clusterManager.isClusterServer())
    {
      return Optional.of(Response.status(SERVICE_UNAVAILABLE)
              .entity("Deployment not available in cluster mode")
              .build());
    }

    // The comparison ignores case, so "System" and "SYSTEM" are rejected with 403 as well.
    if ("system".equalsIgnoreCase(applicationName))
    {
      return Optional.of(Response.status(FORBIDDEN)
              .entity("Deployment to internal application 'system' is not supported.")
              .build());
    }

    // The client gets a 400 along with the position that findErrorPosition reports for the first
    // invalid character.
    if (!CommonFormats.APPLICATION_PROCESS_MODEL_NAME.test(applicationName))
    {
      return Optional.of(Response.status(BAD_REQUEST)
              .entity("Requested application name contains invalid characters at position "
                      + CommonFormats.APPLICATION_PROCESS_MODEL_NAME.findErrorPosition(applicationName))
              .build());
    }

    return Optional.empty();
  }

  /**
   * An explicit YAML value always wins. Only when it is null, empty or whitespace are the form
   * fields turned into YAML. If the builder yields no options, the blank value is returned
   * unchanged and passed on to the deployer.
   */
  private static String optionsYaml(String options, RuntimeOptionsBuilder optionBuilder) throws IOException
  {
    if (StringUtils.isBlank(options))
    {
      var formOptions = optionBuilder.toOptions();
      if (formOptions.isPresent())
      {
        options = RuntimeOptionsBuilder.toYaml(formOptions.get());
      }
    }
    return options;
  }

  /**
   * The whole log is collected in memory, and the response is built only after run returns, so the
   * client sees nothing until the deployment is over.
   */
  private static Response deployBlocking(FluentDeploy deployer) throws IOException
  {
    StringBuilder fullLog = new StringBuilder();
    Consumer<String> writer = fullLog::append;

    var logger = new DeployLog(writer);
    boolean success = deployer.run(logger);
    return Response.status(toCode(success))
            .entity(fullLog.toString())
            .build();
  }

  /**
   * A successful run maps to 200 and a failed one to 500.
   */
  private static int toCode(boolean success)
  {
    if (success)
    {
      return 200;
    }
    return 500;
  }
}
