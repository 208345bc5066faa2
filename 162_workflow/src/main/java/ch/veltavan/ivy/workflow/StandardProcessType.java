package ch.veltavan.ivy.workflow;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Enumeration of all standard processes.
 */
public enum StandardProcessType {
  // @formatter:off
  DefaultEndPage(":DefaultEndPage(Number)", QueryParam.ENDED_TASK_ID),
  /**
   * Parameter names follow the argument order of the signature. For example,
   * DefaultFramePage(String,Number) takes relativeUrl, then runningTaskId.
   */
  DefaultLoginPage(":DefaultLoginPage(String)", QueryParam.ORIGINAL_URL),
  /**
   * Types whose signature takes no arguments get an empty parameter name array from the varargs.
   */
  DefaultApplicationHomePage(":DefaultApplicationHomePage()"),
  DefaultProcessStartListPage(":DefaultProcessStartListPage()"),
  DefaultTaskListPage(":DefaultTaskListPage()"),
  /**
   * TASK_ID and CASE_ID share the name "id", so the process type decides whether it means a task
   * or a case.
   */
  DefaultTaskDetailPage(":DefaultTaskDetailPage(String)", QueryParam.TASK_ID),
  DefaultCaseDetailPage(":DefaultCaseDetailPage(String)", QueryParam.CASE_ID),
  DefaultUserNotificationSettingsPage(":DefaultUserNotificationSettingsPage()"),
  DefaultFramePage(":DefaultFramePage(String,Number)", QueryParam.RELATIVE_URL, QueryParam.RUNNING_TASK_ID),
  /**
   * Mail content of the new task notification; the mail job passes notificationUserId,
   * notificationSecurityMemberId and notificationTaskId.
   */
  MailNotificationNewTask(":MailNotificationNewTask(Number,String,Number)"),
  /**
   * Mail content of the daily task summary; the mail job passes notificationUserId and
   * notificationSecurityMemberId.
   */
  MailNotificationDailyTaskSummary(":MailNotificationDailyTaskSummary(Number,String)")
  ;
  // @formatter:on

  /**
   * Query string parameters which might affect the behavior of default processes.
   */
  public static interface QueryParam {

    /**
     * "{@value #ENDED_TASK_ID}"
     */
    String ENDED_TASK_ID = "endedTaskId";

    /**
     * "{@value #ORIGINAL_URL}"
     */
    String ORIGINAL_URL = "originalUrl";

    /**
     * "{@value #RELATIVE_URL}"
     */
    String RELATIVE_URL = "relativeUrl";

    /**
     * "{@value #RUNNING_TASK_ID}"
     */
    String RUNNING_TASK_ID = "runningTaskId";

    /**
     * "{@value #EMBED_IN_FRAME}"
     */
    String EMBED_IN_FRAME = "embedInFrame";

    /**
     * "{@value #TASK_ID}"
     */
    String TASK_ID = "id";

    /**
     * "{@value #CASE_ID}"
     */
    String CASE_ID = "id";
  }

  /**
   * Entire set of default pages.<br>
   * These pages used to mark tasks with a taking process, so that the tasks
   * would never start cases :(
   * 
   * @deprecated tasks should simply set the {@link ITask#isProcessUiFootprint()} property and the
   *             {@link ICase#isManagedByProcessUi()} property should be completely avoided.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  public static final Set<StandardProcessType> DEFAULT_PAGES_PROCESS_TYPES = EnumSet.of(DefaultEndPage,
          DefaultLoginPage, DefaultProcessStartListPage, DefaultApplicationHomePage, DefaultTaskListPage,
          DefaultFramePage);

  /**
   * A list, so one type can match several signatures. The single-signature constructor wraps it
   * with List.of, which is immutable and rejects null.
   */
  private final List<String> processStartSignatures;
  /**
   * Handed out directly by queryParameterNames(), without a copy.
   */
  private final String[] queryParameterNames;

  private StandardProcessType(String processStartSignature, String... queryParameterNames) {
    this(List.of(processStartSignature), queryParameterNames);
  }

  private StandardProcessType(List<String> processStartSignatures, String... queryParameterNames) {
    this.processStartSignatures = processStartSignatures;
    this.queryParameterNames = queryParameterNames;
  }

  /**
   * Process start signatures of this type.
   * 
   * @return process start signatures
   */
  public List<String> getProcessStartSignatures() {
    return processStartSignatures;
  }

  /**
   * Lookup of the related {@code StandardProcessType} for a specific signature.
   * 
   * @param signature process start signature
   * 
   * @return the standard process type or {@code null} if none does exist for the signature
   */
  public static StandardProcessType getValueFromSignature(String signature) {
    if (signature == null) {
      return null;
    }
    // Matching is by suffix, so a full start path ending in the signature matches, e.g.
    // "x/y:DefaultTaskListPage()". The first match in declaration order wins if one signature ever
    // ends with another.
    for (StandardProcessType processType : values()) {
      for (String startSignature : processType.processStartSignatures) {
        if (signature.endsWith(startSignature)) {
          return processType;
        }
      }
    }
    return null;
  }

  /**
   * Well known parameters of this process.
   * 
   * @return query string parameter names
   */
  public String[] queryParameterNames() {
    return queryParameterNames;
  }
}
