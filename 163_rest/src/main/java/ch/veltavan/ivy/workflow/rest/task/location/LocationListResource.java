/*
 * Serves GET requests for the locations attached to one workflow task and returns them as a JSON
 * array of LocationBean. The task id comes from the path, and the task is looked up through the
 * injected WorkflowTaskService. Each location found by the task's location search is converted
 * with LocationToLocationBeanConverter, which in turn converts the position with
 * GeoPositionToGeoPositionBeanConverter.
 */
package ch.veltavan.ivy.workflow.rest.task.location;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import ch.veltavan.ivy.workflow.rest.task.WorkflowTaskService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Tag(name = "workflow")
@Path("workflow/task/{taskId}/locations")
public class LocationListResource {

    /**
     * A Provider defers obtaining the service until get() is called inside the request method, and
     * each call to getLocations asks it again.
     */
    @Inject
    private Provider<WorkflowTaskService> workflowTaskServiceProvider;

    @GET
    @Produces({ APPLICATION_JSON })
    @Operation(description = "Returns the locations of the task with the given taskId.",
            responses = {
                    @ApiResponse(responseCode = "200", description = "The locations of the task",
                            content = @Content(
                                    mediaType = APPLICATION_JSON,
                                    examples = @ExampleObject(name = "Axon Ivy Locations", value = """
                                            [
                                              {
                                                "name": "Zug",
                                                "type": "HeadQuarter",
                                                "address": "Samplestreet 1;1000 Sampletown;Exampleland",
                                                "position": {
                                                  "latitude": 47.17164953377437,
                                                  "longitude": 8.516716928835589,
                                                  "altitude": 425
                                                }
                                              },
                                              {
                                                "name": "Wien",
                                                "type": "BranchOffice",
                                                "address": "Otherstreet 2;2000 Othertown;Exampleland",
                                                "position": {
                                                  "latitude": 48.18648201340992,
                                                  "longitude": 16.377245622717354,
                                                  "altitude": 190
                                                }
                                              }
                                            ]
                                            """),
                                    schema = @Schema(implementation = LocationBean.class)))
            })
    public List<LocationBean> getLocations(@PathParam("taskId") long taskId)
            throws Exception {
        var workflowService = workflowTaskServiceProvider.get();
        // Any exception from looking up the task propagates through the declared throws Exception
        // to the JAX-RS runtime, which decides the error response.
        var task = workflowService.findTask(taskId);
        // findAll returns every location matched by the search, and with none the response is an
        // empty JSON array. Stream.toList yields an unmodifiable list. Each element maps one to
        // one; for example, a HeadQuarter location named Zug becomes an object like the first one
        // in the documented example, with its coordinates nested under position.
        return task.locations().search().findAll().stream()
                .map(l -> new LocationToLocationBeanConverter(l).toLocation())
                .toList();
    }

}
