/*
 * Exposes task statistics over GET. The agg query parameter describes nested bucket and metric
 * aggregations, and the optional filter parameter limits which tasks are counted. Both strings are
 * handed unparsed to the task part of WorkflowStats, and ResultConverter turns its result into a
 * list of AggBean. The aggregation runs inside ISecurityContext.executeAs with the current
 * session, and two failure kinds are mapped to HTTP errors: query parse errors become 400 and
 * denied permissions become 403. The two long text blocks serve as the OpenAPI descriptions of the
 * two query parameters.
 */
package ch.veltavan.ivy.workflow.rest.task.stats;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.workflow.rest.stats.ResultConverter;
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
 * Shares the workflow tag with LocationListResource, so both appear in the same OpenAPI group. The
 * path is fixed and takes no path parameters.
 */
@Tag(name = "workflow")
@Path("workflow/tasks/stats")
public class TaskStatsResource {

  /**
   * This must remain a compile-time constant because it is used as an annotation value; a text
   * block qualifies, and its common leading indentation is stripped. As an example of the syntax,
   * startTimestamp:bucket:month,businessState groups tasks by start month and then, inside each
   * month bucket, by business state, which yields buckets with nested aggs as in the response
   * example.
   */
  private static final String AGG_DESCRIPTION = """
      The aggregation query to make bucket (grouping) or metric aggregations like average, max, min, or sum.
      You can cluster tasks in buckets, as deep as you like, and optionally a metric as a terminal operation on such buckets.

      ${field1}:${operation1}:${payload1},${field2}:${operation2}:${payload2},${fieldX}:${operationX}:${payloadX}

      All available fields:
      - state (string)
      - businessState (string)
      - priority (string)
      - category (string)
      - isExpired (bool)
      - worker.name (string)
      - responsibles.name (string)
      - originalResponsibles.name (string)
      - businessRuntime (number)
      - workingTime (number)
      - numberOfResumes (number)
      - startTimestamp (date)
      - modifiedTimestamp (date)
      - endTimestamp (date)
      - expiryTimestamp (date)
      - customFields.strings.* (string)
      - customFields.numbers.* (number)
      - customFields.timestamps.* (datetime)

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
   * It is public, unlike AGG_DESCRIPTION, so it is visible outside this class, and as an
   * annotation value it must also stay constant. As an example,
   * businessState:DONE,numberOfResumes:>5 keeps tasks that are DONE and were resumed more than
   * five times, because comma-separated expressions are AND connected while space-separated string
   * values are OR connected.
   */
  public static final String FILTER_DESCRIPTION = """
      Filter to limit the tasks on which the aggregation is performed. You can
      filter by multiple fields at once. Each expression is AND connected.

      ${field1}:${expression1},${field2}:${expression2},${fieldX}:${expressionX}

      e.g.
      - businessState:DONE,responsibles.name:#alex,numberOfResumes:>5

      For string fields, you can use multiple values which (separated by a space) are OR connected, e.g.:
      - businessState:DONE DESTROYED

      You can make range filters for datetime and number fields with <, >, >= and <=. Datetimes must
      be formatted in ISO 8601 format, e.g.:
      - numberOfResumes:>5 <10
      - numberOfResumes:>=5
      - numberOfResumes:<=10
      - startTimestamp:>2023-02-15T13:06:42Z

      Additional filter canWorkOn:[memberName]
      canWorkOn is an additional filter that is only available for filtering but not for aggregation.
      If you don't specify a memberName then the canWorkOn filter will be applied to the current user session,
      otherwise to the given memberName. The memberName of the role is the role name itself e.g. Everybody.
      The memberName of a user is a hashtag # followed by the user name e.g. #alex.

      Limitations:
      - If you use the canWorkOn filter for a user, then you can not specify a filter for state and worker.name.
      - If you use the canWorkOn filter for a role, then you can not specify a filter for state and responsibles.name.
      - You can provide only one member (user or role).

      e.g:
      - canWorkOn
      - canWorkOn:#alex
      - canWorkOn:Everybody

      Escaping:
      If you have values that contains whitespaces then you need to escape the value e.g. canWorkOn:"IT Manager"
      If you want to use quotes within such values you need to escape them with \" e.g. canWorkOn:"IT\"Manager"

      """;

  /**
   * The required flag on agg only documents the parameter, and JAX-RS does not enforce it. A
   * missing agg or filter therefore reaches the method as null and is passed on unchanged.
   */
  @GET
  @Produces({ APPLICATION_JSON })
  @Operation(description = "Returns task statistics.",
    responses = {
            @ApiResponse(
                  responseCode = "200",
                  description = "The aggregation results",
                  content = @Content(
                          mediaType = APPLICATION_JSON,
                          examples = {
                            @ExampleObject(name = "Business State Buckets", value = "[{\"key\":\"DONE\",\"count\":1},{\"key\":\"OPEN\",\"count\":1}]", description = "Aggregates tasks into business state buckets."),
                            @ExampleObject(name = "Business State Buckets", value = "[{\"key\":\"DONE\",\"count\":1},{\"key\":\"OPEN\",\"count\":1}]", description = "Aggregates tasks into business state buckets."),
                            @ExampleObject(name = "Start Timestamp Buckets", value = "[{\"key\":\"2023-02-15T00:00:00Z\",\"count\":2}]", description = "Aggregates tasks into business state buckets."),
                            @ExampleObject(name = "Start Timestamp Buckets and Business State Sub Buckets", value = "[{\"key\":\"2023-02-01T00:00:00Z\",\"count\":2,\"aggs\":[{\"key\":\"DONE\",\"count\":1},{\"key\":\"OPEN\",\"count\":1}]}]", description = "Aggregates tasks into startTimestamp buckets with the interval of 'month' and into business state sub-buckets."),
                            @ExampleObject(name = "Average Start Timestamp", value = "[{\"value\":\"2023-02-15T11:19:23Z\"}]", description = "Average start time stamp of all tasks."),
                          },
                          schema = @Schema(implementation = ResultConverter.AggBean.class))),
            @ApiResponse(responseCode = "403",
                    description = "The user does not own TaskReadAll permission"),
    })
  public List<ResultConverter.AggBean> stats(
          @QueryParam("agg")
          @Parameter(required = true, description = AGG_DESCRIPTION, examples = {
            @ExampleObject(name = "Business State Buckets", value = "businessState", description = "Aggregates tasks by buckets of business state."),
            @ExampleObject(name = "Business State Buckets", value = "businessState:bucket", description = "Aggregates tasks by buckets of business state."),
            @ExampleObject(name = "Start Timestamp Buckets", value = "startTimestamp", description = "Aggregates tasks by buckets of startTimestamp with the default interval of 'day'."),
            @ExampleObject(name = "Start Timestamp Buckets and Business State Sub Buckets", value = "startTimestamp:bucket:month,businessState", description = "Aggregates tasks by buckets of startTimestamp with the interval of 'month' with sub buckets of business state."),
            @ExampleObject(name = "Average Start Timestamp", value = "startTimestamp:avg", description = "Average start time stamp of all tasks."),
          })
          String agg,
          @QueryParam("filter")
          @Parameter(required = false, description = FILTER_DESCRIPTION, examples = {
            @ExampleObject(name = "Business State OPEN", value = "businessState:OPEN", description = "Aggregates only tasks with business state OPEN."),
            @ExampleObject(name = "Business State DONE or DESTROYED", value = "businessState:DONE DESTROYED", description = "Aggregates only tasks with business state DONE or DESTROYED."),
            @ExampleObject(name = "Start Timestamp older than 2020", value = "startTimestamp:<2020/01/01T00:00:00Z", description = "Aggregates only tasks which has started before 2020."),
            @ExampleObject(name = "Number of resumes between 5 and 10", value = "numberOfResumes:>5 <10", description = "Aggregates only tasks which has been resumed between 5 and 10 times."),
          })
          String filter)
          throws Exception {
    // The outer try wraps executeAs so that a PermissionDeniedException escaping the aggregation
    // is turned into a 403 response.
    try {
      // executeAs receives the aggregation as a lambda together with ISession.current(), and the
      // value the lambda returns is returned from stats.
      return ISecurityContext.current().executeAs(() -> {
        try {
          // The aggregate call parses agg and filter itself; this method does no validation of its
          // own.
          var result = WorkflowStats.current().task().aggregate(agg, filter);
          // As the documented responses show, a bucket element carries a key and a count and may
          // nest aggs, while a metric carries only a value string. For example, startTimestamp:avg
          // gives one element whose value is an ISO 8601 datetime.
          return ResultConverter.toStatsResult(result);
        } catch (CommandParserException e) {
          // CommandParserException is caught inside the lambda and rethrown as the unchecked
          // BadRequestException with it as cause, which JAX-RS maps to a 400 response.
          throw new BadRequestException(e);
        }
      }, ISession.current());
    } catch (PermissionDeniedException ex) {
      // Only the exception message is kept in the ForbiddenException, giving a 403. Any other
      // exception propagates through the declared throws Exception.
      throw new ForbiddenException(ex.getMessage());
    }
  }

}
