package ch.veltavan.ivy.request;

/**
 * Some parameter are used system wide. An application should therefore not use
 * these parameters as general purpose parameters for state transfer.
 *
 */
public enum ReservedRequestParameter {

  /**
   * <b>taskId</b> defines the task id, if you want to restore a task context.
   */
  TASK_ID("taskId"),

  /**
   * <b>pid</b> defines the current process id of the task context, if you want to restore a task context.
   */
  PID("pid"),

  /**
   * <b>processId</b> defines the current process id
   */
  PROCESS_ID("processId"),

  /**
   * <b>navId</b> defines the currently executing element id,
   * if you reopen the current task context page, you should continue after the current task element
   */
  NAV_ID("navId"),

  /**
   * <b>lang</b> defines the user lang settings that should be used for the rendering of next page,
   * if left away the locale of the user task context that started it will be used.
   */
  LANGUAGE("lang"),

  /**
   * <b>jsessionid</b> the http session id as path parameter of an url (<code>;jsessionid=...</code>)
   */
  SESSION_ID("jsessionid"),

  /**
   * <b>index</b> the row index of a result table entry that a link was followed from
   */
  INDEX("index"),

  /**
   * <b>pageId</b> the content object of a page that is requested
   */
  PAGE_ID("pageId"),

  /**
   * <b>pageArchiveId</b> the page archive of a task that is requested
   */
  PAGE_ARCHIVE_ID("pageArchiveId"),

  /**
   * <b>executionSession</b> the code of the session a page archive was executed in
   * (see {@link ExecutionSessionCodeBuilder})
   */
  PAGE_ARCHIVE_EXECUTION_SESSION("executionSession");

  /**
   * The name exactly as it appears in the request, such as "taskId".
   */
  private final String parameter;

  private ReservedRequestParameter(String parameter) {
    this.parameter = parameter;
  }

  public String getParameter() {
    return parameter;
  }

  /**
   * Exact, case-sensitive match. "taskid" or a null parameter returns false.
   */
  public static boolean isReservedRequestParameter(String parameter) {
    for(ReservedRequestParameter reserved : values()) {
      if(reserved.getParameter().equals(parameter)) {
        return true;
      }
    }
    return false;
  }
}
