package ch.veltavan.ivy;

import java.util.List;

/**
 * IvyConstants contains some Program Constants
 */
public interface IvyConstants {

  /**
   * Fields are implicitly public static final.
   */
  interface ViewTechnology {
    /**
     * Java Server Faces
     */
    String JSF = "JSF";
    /**
     * Java Server Faces Offline Tasks
     */
    String JSF_OFFLINE = "JSFOffline";
    /**
     * Form
     */
    String FORM = "Form";

    /**
     * List.of gives unmodifiable lists.
     */
    List<String> SUPPORTED = List.of(JSF, JSF_OFFLINE, FORM);
    /**
     * FORM counts as JSF-based but not as XHTML.
     */
    List<String> JSFBASED = List.of(JSF, JSF_OFFLINE, FORM);
    /**
     * Only JSF_OFFLINE is offline.
     */
    List<String> OFFLINE = List.of(JSF_OFFLINE);
    List<String> XHTML = List.of(JSF, JSF_OFFLINE);
  }

  /**
   * file extension of ivy processes
   */
  String PROCESS_EXTENSION = "p.json";
  /**
   * suffix of all generated element-user-dialogs
   */
  String USER_DIALOG_NAME_SUFFIX = "Process";

  /**
   * extension of the content page for element user dialogs
   */
  String CONTENT_PAGE_EXTENSION = ".ivc";

  /**
   * request path used when starting a process
   */
  String REQUEST_PATH_PROCESS = "pro";

  /**
   * request parameter to define the taskId to load
   */
  String REQUEST_PARAMETER_TASK_ID = "taskId";

  /**
   * endpoint path for previews
   */
  String PREVIEW_PATH = "preview";

  String CLOSE_IVP_LINK = "autoDialogClose.ivp";

  /**
   * resume.ivp
   */
  String RESUME_IVP = "resume.ivp";

  String DEV_MODE_FLAG = "dev.mode";
}
