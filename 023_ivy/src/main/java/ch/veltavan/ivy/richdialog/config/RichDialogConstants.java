package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;

/**
 * Global constants for the RichDialog package
 */
@SuppressWarnings("nls")
public final class RichDialogConstants
{
  // Request attributes
  public static final String REQUEST_PARAMETER_ULC_WIDGET_EVENT = "ch.veltavan.ivy.richdialog.UlcWidgetEvent";
  /**
   * Keys carry the full package name so they do not clash with other request attributes.
   */
  public static final String REQUEST_PARAMETER_METHOD_RESULT_ACTION = "ch.veltavan.ivy.richdialog.MethodResultAction";
  public static final String REQUEST_PARAMETER_PANEL_PATH = "ch.veltavan.ivy.richdialog.RichDialogPanelPath";
  public static final String REQUEST_PARAMETER_DISPLAYCONFIG = "ch.veltavan.ivy.richdialog.DisplayConfig";
  public static final String REQUEST_PARAMETER_HTML_CLIENT_CONFIG = "ch.veltavan.ivy.richdialog.HtmlClientConfig";
  public static final String REQUEST_PARAMETER_WINDOWCONFIG = "ch.veltavan.ivy.richdialog.WindowConfig";
  /** Request indicating that the display should be unloaded (by removing all panel configurations from it). */
  public static final String REQUEST_PARAMETER_UNLOAD_DISPLAY_REQUEST = "ch.veltavan.ivy.richdialog.UnloadDisplayRequest";
  /** List of events that have to be discarded before executing the embedded dialog. */
  public static final String REQUEST_PARAMETER_DISABLED_EVENT_MANAGER = "ch.veltavan.ivy.richdialog.TemporaryDisabledEventManager";
  /** Notification of the framework that a panel has been unloaded */
  public static final String REQUEST_PARAMETER_UNLOADED_PANEL = "ch.veltavan.ivy.richdialog.UnloadedPanel";
  /** Notification of the framework that a panel has been initialized */
  public static final String REQUEST_PARAMETER_INITIALIZE_PANEL = "ch.veltavan.ivy.richdialog.InitializePanel";
  // Runtimedata
  /** Data used to resume a dialog */
  public static final String RUNTIMEDATA_RESUME_DATA = "richdialog.runtimedata.ResumeData";
  /** Signature of the start method */
  public static final String RUNTIMEDATA_START_METHOD = "richdialog.runtimedata.StartMethodSignature";
  /** Whether the start method was executed successfully */
  public static final String RUNTIMEDATA_START_METHOD_SUCCESS = "richdialog.runtimedata.wasStartMethodExecutionSuccessful";
  /** Code calculating the result of the start method */
  public static final String RUNTIMEDATA_START_METHOD_RESULT_CALCULATION = "richdialog.runtimedata.StartMethodResultCalculationCode";
  /** Initializations of embedded rich dialogs */
  public static final String RUNTIMEDATA_EMBEDDED_INIT = "richdialog.runtimedata.EmbeddedRdInitializations";
  /** Event handler instance of the rich dialog panel */
  public static final String RUNTIMEDATA_EVENTHANDLER = "richdialog.runtimedata.RichDialogPanelEventHandlerInstance";
  /**
   * Each runtime data key must keep a distinct value, since two constants with the same value
   * would address the same entry.
   */
  public static final String RUNTIMEDATA_DATABINDINGCONTEXT = "richdialog.runtimedata.Context";
                             
  /** Panel databinding updates: databinding up code */                         
  public static final String RUNTIMEDATA_UPBINDING_INSTRUCTION = "richdialog.runtimedata.UpDatabinding.instruction";
  /**
   * Up binding is kept under two keys, the instruction key above and this code key; the down
   * binding below is split the same way.
   */
  public static final String RUNTIMEDATA_UPBINDING_CODE = "richdialog.runtimedata.UpDatabinding.code";
  /** Panel databinding updates: databinding down code */  
  public static final String RUNTIMEDATA_DOWNBINDING_INSTRUCTION = "richdialog.runtimedata.DownDatabinding.instruction";
  public static final String RUNTIMEDATA_DOWNBINDING_CODE = "richdialog.runtimedata.DownDatabinding.code";
  /** Id of the last ULC request */
  public static final String RUNTIMEDATA_LAST_ULC_REQUEST = "richdialog.runtimedata.LastUlcRequestId";
  /** The DisplayConfig for the initial Panel of the RichDialog */
  public static final String RUNTIMEDATA_DISPLAY_CONFIG = "richdialog.runtimedata.RichDialogLoadDisplayConfig";
  /** indicator that the embedding rd reached an regular end */
  public static final String RUNTIMEDATA_REGULAR_END = "richdialog.runtimedata.RichDialogEnd.executed";
  /** list of processdata sets: last element is current process data, previous are callers process data */
  public static final String RUNTIMEDATA_PROCESS_DATA = "richdialog.runtimedata.RichDialogProcessData";
  /** list of callers processdata sets: last element is direct caller's process data. 
      Related data: RUNTIMEDATA_PROCESS_DATA
  */
  public static final String RUNTIMEDATA_CALLER_PROCESS_DATA = "richdialog.runtimedata.CallerProcessData";
  /** the call stack */
  public static final String RUNTIMEDATA_CALLSTACK = "richdialog.runtimedata.CallStack";
  /** The user context of a Rich Dialog instance */
  public static final String RUNTIMEDATA_RICHDIALOG_USERCONTEXT = "richdialog.runtimedata.RichDialogUserContext";
  /** The user context configuration of a Rich Dialog instance */
  public static final String RUNTIMEDATA_RICHDIALOG_USERCONTEXT_CONFIG = "richdialog.runtimedata.RichDialogUserContextConfiguration";
                             
  /**
   * RichDialogNameUtil builds the panel source name from a dialog name, the Panel suffix and this
   * extension: "Address" becomes "AddressPanel.java".
   */
  public static final String PANEL_SOURCE_EXT = ".java";
  public static final String ATTRIBUTE_PMVP_THREADLOCAL = "pmvpThreadLocal"; 
  
  /**
   * Workbench ids: each must equal the id under which the editor or perspective is registered, or
   * lookups by id find nothing.
   */
  public static final String RICHDIALOG_EDITOR_ID = "org.eclipse.ve.internal.java.codegen.editorpart.JavaVisualEditor";
  public static final String RICHDIALOG_PERSPECTIVE_ID = "ch.veltavan.ivy.designer.richdialog.ui.RichDialogPerspective";
  
  public static final int POLLING_INTERVAL = 1000;
  
  // RichDialog naming
  public final static String RDPANEL_SUFFIX = "Panel";
  /**
   * RichDialogNameUtil appends these suffixes to build resource names: "Address" gives
   * "AddressData.ivyClass" and "AddressProcess.mod". Changing a suffix changes every name it
   * produces.
   */
  public final static String RDDATACLASS_SUFFIX = "Data";
  public final static String RDPROCESS_SUFFIX = "Process";
  
  public final static String RDSOURCE_FOLDER = "src_rd";
  
  /**
   * Dotted dialog id as RichDialogNameUtil splits it: namespace
   * "ch.veltavan.ivy.richdialog.rdpanels.basic", simple name "AutoRichDialog".
   */
  public static final String RD_DEFAULT_DIALOG    = "ch.veltavan.ivy.richdialog.rdpanels.basic.AutoRichDialog";
  /**
   * Parsed once when this class is initialized, so all uses share this instance; a runtime
   * exception from the parse surfaces as a class initialization error.
   */
  public static final MethodSignature RD_DEFAULT_START = MethodSignature.parseMethodSignature("start():void");
  
  // Property names
  public static final String PROPERTY_VERSION = "version";
  public static final String PROPERY_BINARY = "binary";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VIEW_TECHNOLOGY = "viewTechnology";
  public static final String PROPERTY_RUN_RD_IN_SEPARATE_VM = "RUN_RD_IN_SEPARATE_VM";

  
  /** CMS key prefix for all validation messages */
  public static final String VALIDATION_CMS_KEY_PREFIX = "/system/validation/";
  /** CMS key for mandatory error message */
  public static final String MANDATORY_MESSAGE_CMS_KEY = VALIDATION_CMS_KEY_PREFIX + "mandatoryerrormessage";
  
  /** Name of screenshot file */
  public static final String SCREENSHOT_FILE_NAME ="screenshot.png";
  
  /**
   * Defines the name of generation data stored next to each RichDialog and used as blueprint of GUI interface and
   * to support implementation of generator.
   */
  public static final String PANEL_GEN_DATA = "ulcPanelGenData";
  
  private RichDialogConstants() {
    // prevent external instantiating this (utility class)
  }
}
