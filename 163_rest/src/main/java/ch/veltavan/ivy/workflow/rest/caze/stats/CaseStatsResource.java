/*
 * Serves GET requests on workflow/cases/stats and turns an aggregation query and an optional
 * filter into case statistics returned as JSON. The two text blocks hold the query and filter
 * syntax, which is published as parameter descriptions in the generated OpenAPI document. The
 * annotations add example requests and responses. The handler runs the aggregation through
 * WorkflowStats under the current session and converts the raw result with ResultConverter. A
 * query parse failure becomes a 400 Bad Request and a permission failure becomes a 403 Forbidden.
 */
package ch.veltavan.ivy.workflow.rest.caze.stats;

import static ch.veltavan.ivy.workflow.rest.WorkflowResources.TAG;
import static ch.veltavan.ivy.workflow.rest.stats.ResultConverter.toStatsResult;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.workflow.rest.stats.ResultConverter.AggBean;
import ch.veltavan.ivy.workflow.stats.WorkflowStats;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Grouped under the shared workflow OpenAPI tag so it is listed with the other workflow resources;
 * the path is resolved relative to the REST application root.
 */
@Tag(name=TAG)
@Path("workflow/cases/stats")
public class CaseStatsResource {

  /**
   * Only documentation: nothing in this class checks these rules, and a query the aggregation
   * rejects with CommandParserException ends as a 400 response. As a worked example,
   * "startTimestamp:bucket:month,businessState" splits at the comma into two levels. Cases are
   * first bucketed by start month, and each month bucket then holds businessState sub-buckets,
   * giving results such as
   * [{"key":"2023-02-01T00:00:00Z","count":2,"aggs":[{"key":"DONE","count":1},{"key":"OPEN","count":1}]}].
   */
  private static final String AGG_DESCRIPTION = """
          The aggregation query to make bucket (grouping) or metric aggregations like average, max, min or, sum.
          You can cluster cases in buckets, as deep as you like, and optionally a metric as a terminal operation on such buckets.
          
          ${field1}:${operation1}:${payload1},${field2}:${operation2}:${payload2},${fieldX}:${operationX}:${payloadX}
          
          All available fields:
          - state (string)
          - businessState (string)
          - priority (string)
          - category (string)
          - stage (string)
          - isBusinessCase (bool)
          - creator.name (string)
          - businessRuntime (number)
          - workingTime (number)
          - startTimestamp (date)
          - modifiedTimestamp (date)
          - endTimestamp (date)
          - customFields.strings.* (string)
          - customFields.numbers.* (number)
          - customFields.timestamps.* (datetime)
          - owners.name (string)
          
          Available operations for string fields:
          - bucket
          
          Available operations for bool fields:
          - bucket
          
          Available operations for datetime fields:
          - bucket:interval (interval: year, month, week, day, hour [default: day])
          - max
          - min
          - avg
          
          Available operations for number fields:
          - bucket:interval (interval: number [default: 1])
          - max
          - min
          - avg
          - sum
          
          Limitations:
          In a query,
          - You can use a field only once.
          - A metrics (avg, max, min, sum) needs to be the last operation.
          - You can use one metric aggregation only once.
          
          Result:
          - A bucket contains always a 'key' and a 'count'. It may contain sub-aggregations with sub-buckets or metrics.
          - A metric contains just a 'value' as a string.
          - Datetime strings are always in ISO 8601 format e.g., 2023-02-15T13:06:42Z
          """;
  /**
   * Public, unlike AGG_DESCRIPTION, so other classes can reference it. As described here, commas
   * AND fields together and spaces OR values within one field. For example, "businessState:DONE
   * DESTROYED,creator.name:alex" keeps cases whose business state is DONE or DESTROYED and whose
   * creator is alex. The filter string is passed to the aggregation unchanged.
   */
  public static final String FILTER_DESCRIPTION = """
        Filter to limit the cases on which the aggregation is performed. You can
        filter by multiple fields at once. Each expression is AND connected.

        ${field1}:${expression1},${field2}:${expression2},${fieldX}:${expressionX}

        e.g.
        - businessState:DONE,creator.name:alex,numberOfResumes:>5

        For string fields, you can use multiple values which (separated by a space) are OR connected, e.g.:
        - businessState:DONE DESTROYED

        You can make range filters for datetime and number fields with <, >, >= and <=. Datetimes must
        be formatted in ISO 8601 format, e.g.:
        - businessRuntime:>5 <10
        - businessRuntime:>=5
        - businessRuntime:<=10
        - startTimestamp:>2023-02-15T13:06:42Z

        Additionally, to the fields that are supported in the agg parameter, you can also use all fields supported
        by the agg parameter of the /worfklow/task/stats resources. Those parameters are only available for filtering
        but not for aggregation. They need to be prefixed with 'tasks.', e.g.:
        - tasks.state
        - tasks.worker.name
        - tasks.customFields.strings.*
        - ...

        Additional filter tasks.canWorkOn:[memberName]
        tasks.canWorkOn is an additional filter that is only available for filtering but not for aggregation.
        If you don't specify a memberName then the canWorkOn filter will be applied to the current user session,
        otherwise to the given memberName. The memberName of the role is the role name itself e.g. Everybody.
        The memberName of a user is a hashtag # followed by the user name e.g. #alex.
        
        Limitations:
        - If you use the tasks.canWorkOn filter for a user, then you can not specify a filter for tasks.state and tasks.worker.name.
        - If you use the tasks.canWorkOn filter for a role, then you can not specify a filter for tasks.state and tasks.responsibles.name.
        - You can provide only one member (user or role).
        
        e.g:
        - tasks.canWorkOn
        - tasks.canWorkOn:#alex
        - tasks.canWorkOn:Everybody
        
        Additional filter isInvolved:[memberName]
        isInvolved is an additional filter that is only available for filtering but not for aggregation.
        If you don't specify a memberName then the isInvolved filter will be applied to the current user session,
        otherwise to the given memberName. The memberName of the role is the role name itself e.g. Everybody.
        The memberName of a user is a hashtag # followed by the user name e.g. #alex.
        
        Limitations:
        - If you use the isInvolved filter for a user, then you can not specify a filter for creator.name, tasks.state, and tasks.worker.name.
        - If you use the isInvolved filter for a role, then you can not specify a filter for tasks.state and tasks.responsibles.name.
        - You can provide only one member (user or role).
        
        e.g:
        - isInvolved
        - isInvolved:#alex
        - isInvolved:Everybody
        
        Escaping:
        If you have values that contains whitespaces then you need to escape the value e.g. owner.name:"IT Manager"
        If you want to use quotes within such values you need to escape them with \" e.g. owner.name:"IT\"Manager"
        """;
  /**
   * The required flags on the parameters only shape the generated OpenAPI document. JAX-RS itself
   * injects null for an absent agg or filter query parameter, and that null is passed on as is.
   * For agg=businessState over one DONE case and one OPEN case, the response is
   * [{"key":"DONE","count":1},{"key":"OPEN","count":1}]. A metric query such as startTimestamp:avg
   * instead yields a single element holding only a value string. Exceptions other than the two
   * translated below leave the method unchanged through its throws clause.
   */
  @GET
  @Produces(APPLICATION_JSON)
  @Operation(description="Returns case statistics.", responses = {
    @ApiResponse(responseCode ="200", description="The aggregation results",
      content = @Content(mediaType = APPLICATION_JSON,
        examples = {
          @ExampleObject(
            name="Business State Buckets",
            value="""
              [{"key":"DONE","count":1},{"key":"OPEN","count":1}]""",
            description="Aggregates cases by buckets of business state."),
          @ExampleObject(
            name="Business State Buckets",
            value="""
              [{"key":"DONE","count":1},{"key":"OPEN","count":1}]""",
            description="Aggregates cases by buckets of business state."),
          @ExampleObject(
            name="Start Timestamp Buckets",
            value="""
              [{"key":"2023-02-15T00:00:00Z","count":2}]""",
            description="Aggregates cases by buckets of business state."),
          @ExampleObject(
            name="Start Timestamp Buckets and Business State Sub Buckets",
            value="""
              [{"key":"2023-02-01T00:00:00Z","count":2,"aggs":[{"key":"DONE","count":1},{"key":"OPEN","count":1}]}]""",
            description="Aggregates cases by buckets of startTimestamp with the interval of 'month' with sub buckets of business state."),
          @ExampleObject(
            name="Average Start Timestamp",
            value="""
              [{"value":"2023-02-15T11:19:23Z"}]""",
            description="Average start time stamp of all cases."),
        },
        schema = @Schema(implementation = AggBean.class))),
    @ApiResponse(responseCode ="403", description="The user does not own CaseReadAll permission")
  })
  public List<AggBean> stats(
          @Parameter(
                  description = AGG_DESCRIPTION, required = true,
                  examples = {
                      @ExampleObject(
                              name = "Business State Buckets",
                              value = "businessState",
                              description = "Aggregates cases into business state buckets."),
                      @ExampleObject(
                              name = "Business State Buckets",
                              value = "businessState:bucket",
                              description = "Aggregates cases into business state buckets."),
                      @ExampleObject(
                              name = "Start Timestamp Buckets",
                              value = "startTimestamp",
                              description = "Aggregates cases into startTimestamp buckets with the default interval of 'day'."),
                      @ExampleObject(
                              name = "Start Timestamp Buckets and Business State Sub Buckets",
                              value = "startTimestamp:bucket:month,businessState",
                              description = "Aggregates cases into startTimestamp buckets with the interval of 'month' and into business state sub-buckets."),
                      @ExampleObject(
                              name = "Average Start Timestamp",
                              value = "startTimestamp:avg",
                              description = "Average start time stamp of all cases.")
                  })
          @QueryParam("agg")
          String agg,
          @QueryParam("filter")
          @Parameter(description = FILTER_DESCRIPTION,
                  required = false,
                  examples = {
                          @ExampleObject(
                                  name = "Business State OPEN",
                                  value = "businessState:OPEN",
                                  description = "Aggregates only cases with business state OPEN."),
                          @ExampleObject(
                                  name = "Business State DONE or DESTROYED",
                                  value = "businessState:DONE DESTROYED",
                                  description = "Aggregates only cases with business state DONE or DESTROYED."),
                          @ExampleObject(
                                  name = "Start Timestamp older than 2020",
                                  value = "startTimestamp:<2020/01/01T00:00:00Z",
                                  description = "Aggregates only cases which has started before 2020."),
                          @ExampleObject(
                                  name = "Business Runtime between 5 and 10",
                                  value = "businessRuntime:>5 <10",
                                  description = "Aggregates only cases which has a Business Runtime between 5 and 10 seconds."),
                  })
          String filter) throws Exception {
    // The outer try wraps the whole executeAs call, so a PermissionDeniedException is translated
    // whether it comes from the aggregation or from the execution under the session.
    try {
      // Runs the aggregation in the security context of the session that made the request. The
      // callable's return value, the converted list, becomes this method's result.
      return ISecurityContext.current().executeAs(() -> {
        // Parse errors are caught inside the callable, so they leave executeAs already as a JAX-RS
        // BadRequestException. The outer catch only handles PermissionDeniedException and would
        // not translate them.
        try {
          // caze() selects the case statistics. The raw agg and filter strings go to aggregate
          // without any parsing or trimming here.
          var result = WorkflowStats.current().caze().aggregate(agg, filter);
          // Converts the search result into AggBean objects that the JSON provider serialises.
          // Buckets carry key, count and optional nested aggs, while metrics carry only a value.
          return toStatsResult(result);
        } catch (CommandParserException ex) {
          // A malformed agg or filter becomes HTTP 400, and the parser exception is kept as the
          // cause.
          throw new BadRequestException(ex);
        }
      }, ISession.current());
    } catch (PermissionDeniedException ex) {
      // Maps to HTTP 403, matching the documented response for a missing CaseReadAll permission.
      // Only the message is carried over, not the original exception as cause.
      throw new ForbiddenException(ex.getMessage());
    }
  }
}
