/*
 * Starts either a case map or a side step from an HTTP request. The remaining request path must
 * hold a case map UUID, optionally ending in ".icm". All request parameters are passed on as a
 * map. If a sideStepProcessId query parameter is present, a side step starts in the context's
 * application for the given businessCaseId. Otherwise the case map starts in the context's process
 * model version. configure mounts the servlet under "casemap" with four filters in the listed
 * order.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.runtime.service.restricted.CaseMapApplicationService;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.request.restricted.TomcatMigrationUtil;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionRequestFilter;
import ch.veltavan.ivy.webserver.internal.filter.ResponseFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class IvyCaseMapServlet extends AbstractServlet {

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    // Parsed before branching, so side step requests also need a valid UUID path, or they get 400.
    UUID caseMapUuid = getCaseMapUuid(requestContext);
    // Takes the full servlet parameter map, converted from String arrays to objects.
    Map<String, Object> parameters = getRequestParameters(requestContext);
    if (isSideStepStartRequest(requestContext)) {
      IApplication app = requestContext.getOrThrow(IApplication.class);
      long businessCaseId = getBusinessCaseId(requestContext);
      String sideStepProcessId = getSideStepProcessId(requestContext);
      CaseMapApplicationService.startSideStep(app, businessCaseId, sideStepProcessId, parameters);
    } else {
      IProcessModelVersion pmv = requestContext.getOrThrow(IProcessModelVersion.class);
      CaseMapApplicationService.startCaseMap(pmv, caseMapUuid, parameters);
    }
  }

  private static Map<String, Object> getRequestParameters(HttpRequestContext requestContext) {
    Map<String, String[]> requestParams = requestContext.request().getParameterMap();
    return TomcatMigrationUtil.convertFromStringArrayToObject(requestParams);
  }

  private static boolean isSideStepStartRequest(HttpRequestContext requestContext) {
    // Only presence is checked. A blank value still takes the side step branch and then fails with
    // 400 in getSideStepProcessId.
    return requestContext.query().parameter("sideStepProcessId").isPresent();
  }

  private static String getSideStepProcessId(HttpRequestContext requestContext) throws RequestException {
    String sideStepProcessId = requestContext.query().parameter("sideStepProcessId").asUnsafeString();
    if (StringUtils.isBlank(sideStepProcessId)) {
      // The replace fills ${processId} with the parameter's name, giving "Side step process
      // parameter 'sideStepProcessId' must be defined!".
      throw RequestExceptionBuilder.badRequest()
              .message("Side step process parameter '${processId}' must be defined!")
              .messageContentPath("CaseMap/NoProcessId")
              .replace("processId", "sideStepProcessId")
              .build();
    }
    return sideStepProcessId;
  }

  private static UUID getCaseMapUuid(HttpRequestContext requestContext) throws RequestException {
    var path = requestContext.path().getRemaining();
    if (StringUtils.isBlank(path)) {
      throw RequestExceptionBuilder.badRequest()
              .message("No Case Map UUID found in request path")
              .messageContentPath("CaseMap/RequestPathNoUUID")
              .build();
    }
    try {
      // Example: "3f2504e0-4f89-11d3-9a0c-0305e82c3301.icm" loses its suffix and parses. The path
      // without the suffix also parses. The case-sensitive removal leaves ".ICM" in place, so that
      // path fails with 400.
      path = Strings.CS.removeEnd(path, ".icm");
      return UUID.fromString(path);
    } catch (IllegalArgumentException ex) {
      throw RequestExceptionBuilder.badRequest()
              .message("Requested Case Map UUID has wrong format!")
              .messageContentPath("CaseMap/WrongFormat")
              .cause(ex)
              .build();
    }
  }

  private static long getBusinessCaseId(HttpRequestContext request) throws RequestException {
    // Conversion and its failure handling are left to the query parameter's asLong.
    return request.query().parameter("businessCaseId").asLong();
  }

  public static void configure(WebApplicationConfigurator cfg) {
    cfg.addServletWithPath(IvyCaseMapServlet.class, "casemap")
            .withFilter(SessionFilter.class)
            .withFilter(ProcessModelVersionFilter.class)
            .withFilter(ProcessModelVersionRequestFilter.class)
            .withFilter(ResponseFilter.class);
  }
}
