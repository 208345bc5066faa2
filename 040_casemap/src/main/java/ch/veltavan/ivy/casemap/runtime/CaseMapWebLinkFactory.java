package ch.veltavan.ivy.casemap.runtime;

import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

/**
 * Creates {@link WebLink}s to the case map servlet from {@link ICaseMap}.
 */
public class CaseMapWebLinkFactory {

  /**
   * Static factory only; no instances are created.
   */
  private CaseMapWebLinkFactory() {}

  /**
   * Creates a startable web-link to a case map in the current application.
   *
   */
  public static WebLink createCaseMapStartLink(ICaseMap caseMap) {
    URI uri = buildCaseMapBaseUri(caseMap).toUri();
    return IWebLinkFactory.create(uri);
  }

  /**
   * Creates a startable web-link to a case map side-step process in the current
   * case map.
   *
   */
  public static WebLink createCaseMapSideStepStartLink(ICaseMap caseMap,
          StageProcessId sideStepProcessId, IBusinessCase businessCase) {
    URI uri = buildSideStepArtUri(caseMap, sideStepProcessId, businessCase);
    return IWebLinkFactory.create(uri);
  }

  /**
   * Both link kinds share this path, context path / casemap / process model name / case map uuid
   * with ".icm", e.g. "/app/casemap/MyModel/<uuid>.icm".
   */
  private static UriBuilder buildCaseMapBaseUri(ICaseMap caseMap) {
    IWorkflowProcessModelVersion pmv = caseMap.getProcessModelVersion();
    return UriBuilder.create()
            .path(caseMap.getProcessModelVersion().getApplication().getContextPath())
            .path(CaseMapConstants.SERVLET_PATH)
            .path(pmv.getProcessModel().getName())
            .path(caseMap.getUuid().toString() + ".icm");
  }

  private static URI buildSideStepArtUri(ICaseMap caseMap,
          StageProcessId sideStepProcessId, IBusinessCase businessCase) {
    // A side-step link is the same base path plus the sideStepProcessId and businessCaseId query
    // parameters, so it points at the same case map as the plain start link.
    return buildCaseMapBaseUri(caseMap)
            .queryParam(CaseMapConstants.QueryParam.SIDE_STEP_PROCESS_ID, sideStepProcessId.getRaw())
            .queryParam(CaseMapConstants.QueryParam.BUSINESS_CASE_ID, businessCase.getId())
            .toUri();
  }

}
