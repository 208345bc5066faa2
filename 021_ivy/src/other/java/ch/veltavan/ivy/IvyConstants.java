/*
 * Shared text constants for Ivy projects: supported view technologies, standard project directory
 * names, file names and extensions, nature, preference store and debug model ids, request path and
 * link names, and error-handling defaults. The flat DIRECTORY_* fields reuse the ProjectDir
 * values, so both forms yield the same text. Fields of an interface are implicitly public, static
 * and final.
 */
package ch.veltavan.ivy;

import java.util.List;

public interface IvyConstants
{

  /**
   * Supported view technologies.
   */
  public interface ViewTechnology
  {
    /**
     * These values are the technology identifiers the lists below are built from. The offline
     * variant's text is "JSFOffline", with no separator.
     */
    public static final String JSF = "JSF";
    public static final String JSF_OFFLINE = "JSFOffline";
    public static final String FORM = "Form";
    
    /**
     * SUPPORTED and JSFBASED both hold JSF, JSFOffline and Form in that order. OFFLINE holds only
     * JSFOffline, and XHTML leaves out Form. List.of makes each list immutable.
     */
    public static final List<String> SUPPORTED = List.of(JSF, JSF_OFFLINE, FORM);
    public static final List<String> JSFBASED = List.of(JSF, JSF_OFFLINE, FORM);
    public static final List<String> OFFLINE = List.of(JSF_OFFLINE);
    public static final List<String> XHTML = List.of(JSF, JSF_OFFLINE);
  }
  
  /**
   * Default database configuration name.
   */
  public static final String DEFAULT_DB_CONFIG_NAME = "Default_DB";

  /**
   * Same text as DIRECTORY_CMS further down.
   */
  public static final String DEFAULT_CMS_NAME = "cms";

  /**
   * Project directories.
   */
  interface ProjectDir
  {
    /**
     * Each ProjectDir name is a single path segment with no slash. Nested paths are written out as
     * literals elsewhere.
     */
    public static final String PROCESSES = "processes";

    public static final String CONFIG = "config";

    public static final String LIB_WS = "lib_ws";

    public static final String LIB = "lib";

    public static final String WEB_CONTENT = "webContent";

    public static final String SRC = "src";

    public static final String SRC_HD = "src_hd";

    public static final String SRC_TEST = "src_test";

    public static final String SRC_WSPROC = "src_wsproc";

    public static final String SRC_DATACLASSES = "src_dataClasses";

    /**
     * Same text as DIRECTORY_ECLIPSE_PROJECT_SETTINGS, which refers to this constant.
     */
    public static final String SETTINGS = ".settings";

    public static final String TARGET = "target";
  }

  /**
   * src
   */
  public static final String DIRECTORY_SRC = ProjectDir.SRC;
  
  /**
   * src_wsproc
   */
  public static final String DIRECTORY_SRC_WSPROC = ProjectDir.SRC_WSPROC;

  /**
   * src_hd
   */
  public static final String DIRECTORY_SRC_HD = ProjectDir.SRC_HD;

  /**
   * cms
   */
  public static final String DIRECTORY_CMS = "cms";
  /**
   * src_dataClasses
   */
  public static final String DIRECTORY_SRC_DATACLASSES = ProjectDir.SRC_DATACLASSES;
  /**
   * dataclasses
   */
  public static final String DIRECTORY_DATACLASSES = "dataclasses";

  /**
   * lib
   */
  public static final String DIRECTORY_LIB = ProjectDir.LIB;


  /**
   * Spelled as a literal rather than built from ProjectDir.LIB_WS, so renaming that constant would
   * not move this path.
   */
  public static final String DIRECTORY_LIB_WS_CLIENT = "lib_ws/client";

  /**
   * The leading "lib" is literal text here too, not DIRECTORY_LIB.
   */
  public static final String DIRECTORY_LIB_GENERATED = "lib/generated";

  /**
   * Resolves to "lib/generated/rest".
   */
  public static final String DIRECTORY_LIB_JAX_RS_CLIENT = DIRECTORY_LIB_GENERATED + "/rest";

  /**
   * processes
   */
  public static final String DIRECTORY_PROCESSES = ProjectDir.PROCESSES;

  /**
   * webContent
   */
  public static final String DIRECTORY_WEB_CONTENT = ProjectDir.WEB_CONTENT;

  /**
   * /scripts/validation
   */
  public static final String DIRECTORY_JS_SCRIPTS = "/scripts/validation";

  /**
   * ch.veltavan.ivy.project.IvyProjectNature
   */
  public static final String IVY_PROJECT_NATURE_ID = "ch.veltavan.ivy.project.IvyProjectNature";

  
  /**
   * /ProcessPages
   */
  public static final String CM_DIR_PROCESSPAGES = "/ProcessPages";

  /**
   * pom.xml
   */
  public static final String DEPLOYMENT_CONFIG_FILE_NAME = "pom.xml";

  /**
   * This is the project specific preference store.
   */
  public static final String IVY_PROJECT_SPECIFIC_PREFERENCE_STORE_ID = "ch.veltavan.ivy.designer";

  /**
   * This is the Ivy specific preference store.
   */
  public static final String IVY_SPECIFIC_PREFERENCE_STORE_ID = "ch.veltavan.ivy.designer.ide";

  /**
   * <code>classes</code>
   */
  public static final String DIRECTORY_CLASSES = "classes";

  /**
   * Extension of content page files.
   */

  public static final String CONTENT_PAGE_EXTENSION = ".ivc";
  
  /**
   * .settings
   */
  public static final String DIRECTORY_ECLIPSE_PROJECT_SETTINGS = ProjectDir.SETTINGS;

  /**
   * .prefs
   */
  public static final String ECLIPSE_PREFERENCE_FILE_EXTENSION = ".prefs";

  /**
   * .project
   */
  public static final String PROJECT_FILE_NAME = ".project";

  /**
   * ch.veltavan.ivy.debug.model
   */
  public static final String IVY_DEBUG_MODEL_IDENTIFIER = "ch.veltavan.ivy.debug.model";

  /**
   * <code>d.json</code>
   */
  public static final String DATA_CLASS_EXTENSION = "d.json";

  /**
   * <code>p.json</code>
   */
  public static final String PROCESS_EXTENSION = "p.json";

  /**
   * Suffix of user dialog process names.
   */
  public static final String USER_DIALOG_NAME_SUFFIX = "Process";

  /**
   * <code>pro</code>
   */
  public static final String REQUEST_PATH_PROCESS = "pro";

  /**
   * Name of the request parameter that carries the task id.
   */
  public static final String REQUEST_PARAMETER_TASK_ID = "taskId";

  /**
   * <code>skip.ivp</code>
   */
  public static final String SKIP_IVP_LINK = "skip.ivp";

  /**
   * A link name alongside skip.ivp and close.ivp. Unlike those, it has no javadoc.
   */
  public static final String SORT_IVP_LINK = "sort.ivp";

  /**
   * <code>close.ivp</code>
   */
  public static final String CLOSE_IVP_LINK = "close.ivp";

  /**
   * <code>resume.ivp</code>
   */
  public static final String RESUME_IVP = "resume.ivp";

  /**
   * <code>close.iot</code>
   */
  public static final String CLOSE_IOT_LINK = "close.iot";

  /**
   * type of error handler process
   */
  public static final String ERROR_HANDLER_PROCESS_NAME_PREFIX = "Error";

  /**
   * Name of the default error message
   */
  public static final String ERROR_DEFAULT_MESSAGE_CO_NAME = "message";

  /**
   * CMS root path for all default error messages.
   */
  public static final String ERROR_DEFAULT_MESSAGE_CMS_ROOT_PATH = "/Errors";

  /**
   * Default PrimeFaces theme
   */
  public static final String DEFAULT_PRIMEFACES_THEME = "freya-ivy-light";

  /**
   * Environment flag if the dev mode is enabled.
   */
  public static final String DEV_MODE_FLAG = "dev.mode";

}
