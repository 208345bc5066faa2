/*
 * Pages the web startables of the current session as JSON. A Paginator built once per resource
 * wires countAll as the total, read as the offset-based page source and toStartableBean as the
 * mapper; GET asks it for one page plus headers, HEAD for the total. Both data methods fetch the
 * full list from the session and then count or slice it, so each request reads the session's
 * startables afresh.
 */
package ch.veltavan.ivy.workflow.rest.processstart;

import ch.veltavan.ivy.engine.rest.service.paging.Paginator;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.headers.Header;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Tag(name = "workflow")
@Path("workflow/startables")
public class WebStartableListResource {
    /**
     * Shared by the parameter and header annotations, which need compile-time constants.
     */
    private static final String PAGE_SIZE_DESCRIPTION = "Page size 1..n. Number of web startables per page";
    private static final String TOTAL_SIZE_DESCRIPTION = "The total number of web startables";

    @Context private UriInfo uriInfo;
    @Inject private Provider<IWorkflowSession> sessionProvider;
    /**
     * The method references bind to this instance, so the paginator calls back into the session
     * provider at request time, not at construction.
     */
    private final Paginator<IWebStartable,WebStartableBean> paginator = Paginator.<IWebStartable,WebStartableBean>create()
          .countProvider(this::countAll)
          .offsetBasedDataProvider(this::read)
          .map(this::toStartableBean)
          .toPaginator();

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(description = "Returns all web startables that can be started by the current user.")
    @ApiResponses({
      @ApiResponse(responseCode = "200", 
          content = @Content(mediaType = MediaType.APPLICATION_JSON, array = @ArraySchema( schema = @Schema(implementation = WebStartableBean.class))), 
          headers = { 
            @Header(name = "link", description = "Links to the first, last, prev, and next page"),
            @Header(name = "total-size", description = TOTAL_SIZE_DESCRIPTION)
          }
      ),
      @ApiResponse(responseCode = "400", description = "If page or pageSize contains invalid values")
    })
    public Response paged(
          @QueryParam("page")
          @DefaultValue("1")
          @Parameter(required = false, description = "Page number 1..n")
          int page,
          @QueryParam("pageSize")
          @DefaultValue("100")
          @Parameter(required = false, description = PAGE_SIZE_DESCRIPTION)
          int pageSize)
    {
      // page and pageSize default to 1 and 100 when absent; the OpenAPI docs declare a 400 for
      // invalid values.
      var responseBuilder = paginator.response(uriInfo, page, pageSize);
      return responseBuilder.build();
    }

    @HEAD
    @Operation(description = "Returns the total size of web startables that can be started by the current user.")
    @ApiResponse(responseCode = "200", headers = {@Header(name = "total-size", description = TOTAL_SIZE_DESCRIPTION)})
    public Response head() throws Exception
    {
      // Uses the paginator's head response, documented as carrying the total-size header.
      var responseBuilder = paginator.headResponse();
      return responseBuilder.build();
    }

    private WebStartableBean toStartableBean(IWebStartable startable) {
      // A startable without an activator gets a null activator name, and its roles are reduced to
      // their names.
      return new WebStartableBean(startable.getId(), 
              startable.getDisplayName(),
              startable.getDescription(),
              startable.getActivator() != null ? startable.getActivator().getMemberName() : null,
              startable.roles().stream().map(ISecurityMember::getName).toList(),
              startable.getLink().toAbsoluteUri(),
              toCustomFields(startable));
    }

    /**
     * One bean per custom field name, in the order names() yields them.
     */
    private List<StartCustomFieldBean> toCustomFields(IWebStartable startable) {
      var customFields = startable.customFields();
      return customFields.names().stream().map(name -> toCustomField(customFields, name)).toList();
    }

    private StartCustomFieldBean toCustomField(IStartCustomFields startable, String name) {
      // Looks up the value stored under name in the startable's custom fields.
      return new StartCustomFieldBean(name, startable.value(name));
    }

    private long countAll()
    {
      var startables = startables();
      return startables.size();
    }

    private List<IWebStartable> read(int offset, int count) 
    {
      var startables = startables();
      // Slices the full list: with 250 startables, offset 200 and count 100 give the last 50, and
      // an offset past the end gives an empty list.
      return startables.stream().skip(offset).limit(count).toList();
    }

    private List<IWebStartable> startables() 
    {
      // Fetches the session from the provider on each call and returns all its startables.
      var session = sessionProvider.get();
      return session.getStartables();
    }
}
