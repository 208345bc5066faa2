/*
 * Maps each standard process to the signature suffixes of its process start and the names of the
 * query parameters that process takes. getValueFromSignature resolves a full start signature back
 * to its constant by suffix match. queryParameterNames lets callers build or read the matching
 * request parameters. QueryParam and PathParam hold the shared parameter and path names.
 */
package ch.veltavan.ivy.workflow;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The standard processes provided by Axon.ivy.
 */
public enum StandardProcessType {

  DefaultEndPage(":DefaultEndPage(Number)", QueryParam.ENDED_TASK_ID),
  DefaultLoginPage(":DefaultLoginPage(String)", QueryParam.ORIGINAL_URL),
  DefaultApplicationHomePage(":DefaultApplicationHomePage()"),
  DefaultProcessStartListPage(":DefaultProcessStartListPage()"),
  DefaultTaskListPage(":DefaultTaskListPage()"),
  DefaultTaskDetailPage(":DefaultTaskDetailPage(String)", QueryParam.TASK_ID),
  DefaultCaseDetailPage(":DefaultCaseDetailPage(String)", QueryParam.CASE_ID),
  DefaultUserNotificationSettingsPage(":DefaultUserNotificationSettingsPage()"),
  DefaultFramePage(":DefaultFramePage(String,Number)", QueryParam.RELATIVE_URL, QueryParam.RUNNING_TASK_ID),
  ;

  @Deprecated(since = "9.4", forRemoval = true)
  public static final Set<StandardProcessType> DEFAULT_PAGES_PROCESS_TYPES = EnumSet.of(
          DefaultEndPage, DefaultLoginPage, DefaultProcessStartListPage, DefaultApplicationHomePage,
          DefaultTaskListPage, DefaultFramePage);

  private final List<String> processStartSignatures;
  private final String[] queryParameterNames;

  /**
   * Wraps the signature in an immutable List.of; every constant declared here uses this form, so
   * each carries exactly one signature.
   */
  StandardProcessType(String processStartSignature, String... queryParameterNames) {
    this(List.of(processStartSignature), queryParameterNames);
  }

  StandardProcessType(List<String> processStartSignatures, String... queryParameterNames) {
    this.processStartSignatures = processStartSignatures;
    this.queryParameterNames = queryParameterNames;
  }

  public List<String> getProcessStartSignatures() {
    return processStartSignatures;
  }

  /**
   * Returns the first constant in declaration order that has a signature which is a suffix of the
   * argument. For example, "x/Start:DefaultEndPage(Number)" gives DefaultEndPage. Null input or no
   * match gives null.
   */
  public static StandardProcessType getValueFromSignature(String signature) {
    if (signature == null) {
      return null;
    }
    for (StandardProcessType value : values()) {
      for (String startSignature : value.processStartSignatures) {
        if (signature.endsWith(startSignature)) {
          return value;
        }
      }
    }
    return null;
  }

  /**
   * @return the names of the according query parameters, that are defined on the according process
   */
  public String[] queryParameterNames() {
    // The stored array is returned as is, so treat it as read-only because changes would be seen
    // by all later callers.
    return queryParameterNames;
  }

  /**
   * Query parameter of the processes
   */
  public interface QueryParam {
    String ENDED_TASK_ID = "endedTaskId";
    String ORIGINAL_URL = "originalUrl";
    String RELATIVE_URL = "relativeUrl";
    String RUNNING_TASK_ID = "runningTaskId";
    String EMBED_IN_FRAME = "embedInFrame";
    /**
     * TASK_ID and CASE_ID both resolve to "id"; which entity is meant follows from the process,
     * such as DefaultTaskDetailPage or DefaultCaseDetailPage.
     */
    String TASK_ID = "id";
    String CASE_ID = "id";
  }
  /**
   * Path parameter of the processes
   */
  public interface PathParam {
    String GO = "go";
    String CASE = "case";
    String TASK = "task";
  }
}
