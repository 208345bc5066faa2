package ch.veltavan.ivy.casemap.runtime;

/**
 * Constants for Case Map runtime development/integration
 */
public interface CaseMapConstants {

  /**
   * The servlet path that handles case map requests.
   * <p>
   * For case map developers, use
   * {@link CaseMapWebLinkFactory#createCaseMapStartLink} to build links to
   * case maps to avoid errors with URL handling.
   */
  String SERVLET_PATH = "casemap";


  /**
   * The names of the case map servlet's query parameters.
   *
   */
  interface QueryParam {
    /**
     * Start the case map's side-step process with the given ID.
     */
    String SIDE_STEP_PROCESS_ID = "sideStepProcessId";

    /**
     * Identifies the business-case the start art should use.
     */
    String BUSINESS_CASE_ID = "businessCaseId";
  }
}
