package ch.veltavan.ivy;

import java.util.List;
import java.util.Set;

/**
 * Ivy constants to prevent spelling errors ant to centralize constants definitions. <p> Implementation Note :
 * Constants seems restricted in member structure. Thats why they are implemented in an own interface.
 */
public interface IvyConstants
{
  // FILE AREA ///////////////////////////////////////////////////////////////////////////////////////////////
  //FILE DIRECTORY AREA
  /**
   * The default db configuration name displayed in DB-configuration page
   */
  String DEFAULT_DB_CONFIG_NAME = "Default_DB";

  /**
   * Cms data base name
   */
  String DEFAULT_CMS_NAME = "cms";

  /**
   * Process beans will be placed in this directory below project relative path
   */
  String DIRECTORY_SRC = "src";

  /**
   * Process beans for webservice processes will be placed in this directory below project relative path
   */
  String DIRECTORY_SRC_WSPROC = "src_wsproc";

  /**
   * Beans for hd will be placed in this directory below project relative path Do not change this constant to
   * preserve compatibility
   */
  String DIRECTORY_SRC_HD = "src_hd";

  /**
   * The view technologies that a user dialog of JSF can take (the interface editor offers them).
   */
  List<String> JSF_VIEW_TECHNOLOGIES = ViewTechnology.JSFBASED;

  /**
   * Directory for cms resources
   */
  String DIRECTORY_CMS = "cms";

  /**
   * Directory for data classes java classes
   */
  String DIRECTORY_SRC_DATACLASSES = "src_dataClasses";

  /**
   * Directory for data classes xml
   */
  String DIRECTORY_DATACLASSES = "dataclasses";

  /**
   * It's a convention to put libraries in the lib directory below project relative path In addition this
   * sub-directory is in class-loader classpath
   */
  String DIRECTORY_LIB = "lib";

  /**
   * It's a convention to put webservice client libraries in the lib_ws/client directory below project
   * relative path In addition this sub-directory is in class-loader classpath for web-service processes
   */
  String DIRECTORY_LIB_WS_CLIENT = "lib_ws/client";

  /**
   * constant for webservice client libs directory.
   */
  String DIRECTORY_LIB_GENERATED = "lib/generated";

  /**
   * constant for jax-rs client generated resources java file.
   */
  String DIRECTORY_LIB_JAX_RS_CLIENT = DIRECTORY_LIB_GENERATED + "/rest";

  /**
   * IvyProcesses will be placed in this directory below the project relative path
   */
  String DIRECTORY_PROCESSES = "processes";

  /**
   * IvyWeb content will be placed in this directory below the project relative path
   */
  String DIRECTORY_WEB_CONTENT = "webContent";

  /**
   * Project view directory name below project relative path
   */
  String VIEW = "view";

  /**
   * Path from the embedded designer to the java scripts needed for calendar validation.
   */
  String DIRECTORY_JS_SCRIPTS = "/scripts/validation";

  /**
   * ID of the IvyProjectNature (used for serialization)
   */
  String IVY_PROJECT_NATURE_ID = "ch.veltavan.ivy.project.IvyProjectNature";

  /**
   * Directory for contentobject to store Process Pages
   */
  String CM_DIR_PROCESSPAGES = "/ProcessPages";

  /**
   * Name of the maven descriptor
   */
  String DEPLOYMENT_CONFIG_FILE_NAME = "pom.xml";

  /**
   * Name of the ID that defines the IvyIDE specific preference store for each IvyProject
   */
  String IVY_PROJECT_SPECIFIC_PREFERENCE_STORE_ID = "ch.veltavan.ivy.designer";

  /**
   * Identifier for ivy ide preference store
   */
  String IVY_SPECIFIC_PREFERENCE_STORE_ID = "ch.veltavan.ivy.designer.ide";

  /**
   * The directory for java class files underneath the web project
   */
  String DIRECTORY_CLASSES = "classes";

  /**
   * Content page extension
   */
  String CONTENT_PAGE_EXTENSION = ".ivc";

  /**
   * The directory for eclipse project settings preferences
   */
  String DIRECTORY_ECLIPSE_PROJECT_SETTINGS = ".settings";

  /**
   * The file extension for eclipse preference files as ".prefs" string.
   */
  String ECLIPSE_PREFERENCE_FILE_EXTENSION = ".prefs";

  /**
   * Name of the eclipse project file
   */
  String PROJECT_FILE_NAME = ".project";

  // MODEL VALUE AREA (independet from ivyPlugin) ///////////////////////////////////////////////////////////

  /**
   * The model identifier for the WFProcess
   */
  String IVY_DEBUG_MODEL_IDENTIFIER = "ch.veltavan.ivy.debug.model";

  // definition of constants inside the IvySpecific constants only! //////////////////////////////////////////////////////////////////
  /**
   * Extension of a data class as "X.d.json"
   */
  String DATA_CLASS_EXTENSION = "d.json";

  /**
   * extension of a ivy process model as "X.p.json"
   */
  String PROCESS_EXTENSION = "p.json";

  /**
   * Default suffix for generation of an Dialog name
   */
  String USER_DIALOG_NAME_SUFFIX = "Process";

  // REQUEST PATH AREA //////////////////////////////////////////////
  /**
   * is used by html entry link
   */
  String REQUEST_PATH_PROCESS = "pro";

  /**
   * parameter of html entry link
   */
  String REQUEST_PARAMETER_TASK_ID = "taskId";

  /**
   * used when editing a task in preview mode
   */
  String PREVIEW_PATH = "preview";

  /**
   * Path to an ivy script "ivp"
   */
  String SKIP_IVP_LINK = "skip.ivp";

  /**
   * Path to an ivy script "ivp"
   */
  String SORT_IVP_LINK = "sort.ivp";

  /**
   * Path to an ivy script "ivp"
   */
  String CLOSE_IVP_LINK = "autoDialogClose.ivp";

  /**
   * Path to an ivy script "ivp"
   */
  String RESUME_IVP = "resume.ivp";
  
  /**
   * Prefix for all generated error handling processes 
   */
  String ERROR_HANDLER_PROCESS_NAME_PREFIX = "Error";
  
  /**
   * Variable name for default message in 'Errors' content object.
   */
  String ERROR_DEFAULT_MESSAGE_CO_NAME = "message";
  
  /**
   * Path to 'Errors' content object in CMS root.
   */
  String ERROR_DEFAULT_MESSAGE_CMS_ROOT_PATH = "/Errors";
  
  /**
   * Default primefaces theme name.
   */
  String DEFAULT_PRIMEFACES_THEME="freya-ivy-light";

  /**
   * Flag is used by trivy .jsf to be aware to run in dev-mode or not.
   * If set to true (or not set), the blue debugging information are shown 
   */
  String DEV_MODE_FLAG="dev.mode";

  /**
   * Names of the project sub directories
   */
  interface ProjectDir
  {
    /**
     * Several names here repeat top-level constants as separate literals, e.g. PROCESSES and
     * DIRECTORY_PROCESSES are both "processes". A change to one does not carry over to the other.
     */
    String PROCESSES = "processes";
    String CONFIG = "config";
    String LIB_WS = "lib_ws";
    String LIB = "lib";
    String WEB_CONTENT = "webContent";
    String SRC = "src";
    String SRC_HD = "src_hd";
    String SRC_TEST = "src_test";
    String SRC_WSPROC = "src_wsproc";
    String SRC_DATACLASSES = "src_dataClasses";
    String SRC_GENERATED = "src_generated";
    /**
     * Reuses the top-level constant, so this value always equals
     * DIRECTORY_ECLIPSE_PROJECT_SETTINGS.
     */
    String SETTINGS = DIRECTORY_ECLIPSE_PROJECT_SETTINGS;
    /**
     * TARGET is one of the names in DERIVED below. Set.of throws IllegalArgumentException during
     * interface initialization if two listed values are equal, e.g. if SRC_GENERATED were changed
     * to "target". The set is immutable.
     */
    String TARGET = "target";

    /** Directories that only contain derived content */
    Set<String> DERIVED = Set.of(SRC_WSPROC, SRC_DATACLASSES, SRC_GENERATED, TARGET);
  }
  
  /**
   * Each list below is immutable and keeps its listing order. The same technology name may appear
   * in several lists.
   */
  interface ViewTechnology
  {
    String JSF = "JSF";
    String JSF_OFFLINE = "JSFOffline";
    String FORM = "Form";
    
    /**
     * SUPPORTED and JSFBASED currently hold the same three entries. A new technology must be added
     * to each list it belongs to.
     */
    List<String> SUPPORTED = List.of(
            JSF,
            JSF_OFFLINE,
            FORM
    );
    
    /**
     * FORM counts as JSF-based even though XHTML leaves it out.
     */
    List<String> JSFBASED = List.of(
            JSF,
            JSF_OFFLINE,
            FORM
    );
    /**
     * Only JSF_OFFLINE is offline. JSF and FORM are not.
     */
    List<String> OFFLINE = List.of(
            JSF_OFFLINE
    );

    /**
     * FORM is the only supported technology not in this list.
     */
    List<String> XHTML = List.of(
            JSF,
            JSF_OFFLINE
    );
  }
  /**
   * The operating system and architecture combinations the rich dialog client libraries are
   * delivered for. The names are the values of the os and arch attributes of JNLP resources,
   * matched against the client JRE's os.name and os.arch.
   */
  enum OS_SYSTEM_TYPE
  {
    WINDOWS_32("Windows", "x86", "i386", "i686"),
    WINDOWS_64("Windows", "amd64", "x86_64"),
    LINUX_32("Linux", "i386", "x86", "i686"),
    LINUX_64("Linux", "amd64", "x86_64"),
    MAC_32("Mac OS X", "i386", "x86"),
    MAC_64("Mac OS X", "x86_64", "amd64");

    private final String osName;
    private final String osArchitecture;
    private final List<String> osArchitectureAliases;

    OS_SYSTEM_TYPE(String osName, String osArchitecture, String... osArchitectureAliases)
    {
      this.osName = osName;
      this.osArchitecture = osArchitecture;
      this.osArchitectureAliases = List.of(osArchitectureAliases);
    }

    public String getOsName()
    {
      return osName;
    }

    /**
     * @return the architecture name the JRE of this system type reports as os.arch
     */
    public String getOsArchitecture()
    {
      return osArchitecture;
    }

    /**
     * @return other names the same architecture is reported with
     */
    public List<String> getOsArchitectureAliases()
    {
      return osArchitectureAliases;
    }
  }
}
