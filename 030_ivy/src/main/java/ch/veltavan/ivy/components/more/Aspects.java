package ch.veltavan.ivy.components.more;

/** Collection of aspects used by the model */
public interface Aspects
{
  /** Standard aspect tail */
  String TAIL = "tail".intern();

  /** Standard aspect head */
  String HEAD = "head".intern();

  /** No aspect: returned where an element has no aspect of the asked kind */
  String NONE = "none".intern();

  /** Main aspect - Business process: Call */
  String MAIN = "m".intern();

  /** Main gate aspect - Business process: Call, data, arc ports */
  String IN = "in".intern();

  /** Main gate aspect - Business process: Return, data, arc ports */
  String OUT = "out".intern();

  /** Main gate aspect - Process map start process */
  String MAIN_IN = "mainIn".intern();

  /** Main gate aspect - Process map end process */
  String MAIN_OUT = "mainOut".intern();

  /** Message flow gate aspect - Output to hidden panel */
  String MESSAGE_FLOW_OUT = "messageOut".intern();

  /** Message flow gate aspect - Input from hidden panel */
  String MESSAGE_FLOW_IN = "messageIn".intern();

  /** Field aspect - XML tree */
  String XML = ".xml".intern();

  /** Field aspect - Name */
  String NAME = ".name".intern();

  /** Field aspect - Object tags */
  String TAGS = "tags".intern();

  /** Field aspect - Element color */
  String COLOR = "color".intern();

  /** Field aspect - Element type */
  String TYPE = "type".intern();

  /** Data field aspect - Variable definitions */
  String VAR = "var".intern();

  /** Condition field aspect - Expression */
  String EXPR = "expr".intern();

  /** Arc aspect - Output condition ("BroadCast-Expression") */
  String OUT_COND = "outCond".intern();

  /** Arc aspect - Output delay */
  String OUTPUT_DELAY = "outputDelay".intern();

  /** Arc aspect - Due delay */
  String DUE_DELAY = "dueDelay".intern();

  /** Task field aspect - Due time */
  String DUE_TIME = "dueTime".intern();

  /** Task field aspect - Action code of older files */
  String ACTION = "action".intern();

  /** Task field aspect - Action declaration */
  String ACTION_DECL = "actionDecl".intern();

  /** Task field aspect - Generated/Edited action table part */
  String ACTION_TABLE = "actionTable".intern();

  /** Call field aspect - Generated/Edited call action table part */
  String ACTION_CALL_TABLE = "actionCallTable".intern();

  /** Task field aspect - Generated/Edited action code */
  String ACTION_CODE = "actionCode".intern();

  /** Task field aspect - Compound IO port */
  String IO_PORT = "ioPort".intern();

  /** Task field aspect - Initialize action code */
  String IO_INITIALIZE = "initialize".intern();

  /** Task field aspect - output types
   *  @deprecated since 9.4
   */
  @Deprecated(since = "9.4")
  String OUT_TYPES = "outTypes".intern();

  /** Responsibility aspect - role definition */
  String RESPONSIBILITY = ".responsibility".intern();

  /** Subnet aspect - resource export flag */
  String RESOURCE_EXPORT = ".resExport".intern();

  /** Visuals result component aspect - code */
  String B_TYPE = ".type".intern();

  /** Process state evaluation aspect - action code */
  String B_PROCESS_KIND = ".processKind".intern();

  /** Process state evaluation aspect - colors */
  String B_COLORS = ".colors".intern();

  /** Visual link common aspect - function */
  String OUT_LINK = "outLink".intern();

  /** Visual link common aspect - function
   *  @deprecated since 9.4
   */
  @Deprecated(since = "9.4")
  String SKIP_LINK = "skipLink".intern();

  /** Visual link common aspect - function
   *  @deprecated since 9.4
   */
  @Deprecated(since = "9.4")
  String SORT_LINK = "sortLink".intern();

  /** Visual link common aspect - list of generation tasks */
  String OUT_LINKS = "outLinks".intern();

  /** Page component aspect  */
  String TEMPLATE = "template".intern();

  /** Database action component exception id */
  String DB_EXCEPTION = "dbExceptionId".intern();

  /** Database action component target url */
  String DB_URL = "dbUrl".intern();

  /** Database action component sql statement. */
  String QUERY = "query".intern();

  /** Database action component sql statement as xml */
  String DB_SQL = "dbSql".intern();

  /** Database action component condition of the sql wizard */
  String DB_WIZARD = "dbWizard".intern();

  /** Database step component file name */
  String FILE_NAME = "fileName".intern();

  /** Role association component access rights exception id */
  String ROLE_EXCEPTION = "roleExceptionId".intern();

  /** Template wizard component aspect
   * @deprecated since 9.4
   */
  @Deprecated(since = "9.4")
  String TEMPLATE_WIZARD = "templateWizard".intern();

  /** Page component aspect  */
  String LOT_SIZE = "lotSize".intern();

  /** Page component aspect  */
  String START_IDX = "startIdx".intern();
  
  /** User query aspect */
  String TASK_DATA = "taskData".intern();

  /** Notify Task Aspect */
  String WF_USER = "wfuser".intern();

  /** Call Process Aspect */
  String PROCESS_CALL = "processCall".intern();

  /** Call Process Mapping signature Aspect */
  String CALL_SIGNATURE = "callSignature".intern();

  /** Call Process flag whether the process is called */
  String DO_CALL_PROCESS = "doCall".intern();

  /** Notify Event E-Mail subject */
  String EMAIL_SUBJECT = "emailSubject".intern();

  /** Notify Event E-Mail sender */
  String EMAIL_FROM = "emailFrom".intern();

  /** Notify Event E-Mail reply address */
  String EMAIL_REPLY_TO = "emailReplyTo".intern();

  /** Notify Event E-Mail recipients */
  String EMAIL_TO = "emailTo".intern();

  /** Notify Event E-Mail copy recipients */
  String EMAIL_CC = "emailCC".intern();

  /** Notify Event E-Mail blind copy recipients */
  String EMAIL_BCC = "emailBCC".intern();

  /** Notify Event E-Mail message */
  String EMAIL_MESSAGE = "emailMessage".intern();

  /** Notify Event E-Mail attachments */
  String EMAIL_ATTACHMENTS = "emailAttachments".intern();

  /** Notify Event E-Mail attachments as lines of older files */
  String EMAIL_ATTACHMENT_LIST = "emailAttachmentList".intern();
  
  /**
   * Notify Event E-Mail exception id. Fired when an e-mail attachment is missing
   */
  String EMAIL_EXCEPTION_MISSING_ATTACHMENTS = "exceptionMissingEmailAttachments".intern();

  /** Notify Event Exception Handler */
  String EXCEPTION_HANDLER = "exceptionHandler".intern();

  /** Timeout Exception Handler */
  String TIMEOUT_EXCEPTION_HANDLER = "timeoutExceptionHandler".intern();

  /** Intermediate Event Timeout */
  String TIMEOUT = "timeout".intern();

  /** Outer Bean Callback */
  String OUTER_BEAN = "outerBean".intern();

  /** EventBean ClassName */
  String EVENT_BEAN_CLASS = "eventBeanClass".intern();

  /** EventBean EventId Config */
  String EVENT_BEAN_EVENT_ID_CONFIG = "eventIdConfig".intern();

  /** External intermediate event timeout config as DataClassTableConfiguration */
  String INTERMEDIATE_EVENT_TIMEOUT_CONFIG = "timeoutConfig".intern();

  /** External EventBean Config as DataClassTableConfiguration */
  String EVENT_BEAN_CONFIG = "eventBeanConfig".intern();
  
  /** External Bean Config as DataClassTableConfiguration */
  String BEAN_CONFIG = "beanConfig".intern();

  /**
   * Flag whether page archiving feature has been activated.
   * @deprecated since 9.3
   */
  @Deprecated(since = "9.3")
  String PAGE_ARCHIVING_ACTIVATED = "pageArchivingActivated".intern();

  /**
   * Name of the ZRD which has been generated for this page during page archiving.
   * @deprecated since 9.3
   */
  @Deprecated(since = "9.3")
  String PAGE_ARCHIVE_NAME = "pageArchiveName".intern();

  /** Node image field */
  String ANIM_FIELD = "anim".intern();
    
  /** Show method event in start list */
  String SHOW_IN_START_LIST = "showInStartList".intern();

  /** Start link name; the same string as RequestStart.START_NAME */
  String START_LINK_NAME = "startName".intern();

  /** Start link description; the same string as RequestStart.DESCRIPTION */
  String START_LINK_DESCRIPTION = "startDescription".intern();

  /** Process start persist flag */
  String PERSIST = "persist".intern();

  /** Unique element ID used by flow editors */
  String GUID = "guid".intern();
  
  /**  Method start with request-enabled via swiflet */
  String REQUEST_ACTION_DECL = "requestActionDecl".intern();
  
  /**  Raw method start mapping action */
  String REQUEST_MAPPING_ACTION = "requestMappingAction".intern();
  
  /**  Raw method start input into generated code */
  String REQUEST_ACTION_CODE = "requestActionCode".intern();
  
  /**  Method start with response-enabled via swiflet */
  String RESPONSE_ACTION_DECL = "responseActionDecl".intern();
  
  /**  Raw method start response mapping action */
  String RESPONSE_MAPPING_ACTION = "responseMappingAction".intern();
  
  /**  Raw method start response input into generated code */
  String RESPONSE_ACTION_CODE = "responseActionCode".intern();

  /**  Raw method start input parameter table */
  String INPUT_PARAMETER_TABLE = "inParamTable".intern();
  
  /**  Raw method start input parameter code */
  String INPUT_PARAMETER_CODE = "inParamCode".intern();
  
  /**  Raw method start input parameter declaration */
  String INPUT_PARAMETER_DECL = "inParamDecl".intern();
  
  /**  Raw method start input parameter info */
  String INPUT_PARAMETER_INFO = "inParamInfo".intern();

  
  /**  Raw method start input parameter names */
  String INPUT_PARAMETER_NAMES = "inParamNames".intern();
  
  /**  Raw method start input parameter types */
  String INPUT_PARAMETER_TYPES = "inParamTypes".intern();
  
  /**  Raw method start output parameter table */
  String OUTPUT_PARAMETER_TABLE = "outParamTable".intern();
  
  /**  Raw method start output parameter code */
  String OUTPUT_PARAMETER_CODE = "outParamCode".intern();
  
  /**  Raw method start output declaration */
  String OUTPUT_PARAMETER_DECL = "outParamDecl".intern();

  /**  Raw method start output parameter info */
  String OUTPUT_PARAMETER_INFO = "outParamInfo".intern();

  
  /**  Raw method start output parameter names */
  String OUTPUT_PARAMETER_NAMES = "outParamNames".intern();
  
  /**  Raw method start output parameter types */
  String OUTPUT_PARAMETER_TYPES = "outParamTypes".intern();

  /**  Program interface flag whether the input is cloned */
  String CLONE_INPUT = "cloneInput".intern();

  /**  Web service process authentication type; the same string as WebServiceProcessStart.AUTH_TYPE */
  String WS_AUTH_TYPE = ".authenticationType".intern();

  /**  Web service call test data */
  String WEBAPP_TESTDATA = "testData".intern();

  /**  Web service call returning object list */
  String WS_RETURNING_OBJECT_LIST = "returningObjectList".intern();

  /**  Raw method start case data mapping */
  String CASE_DATA = "caseData".intern();

  /**  Raw method start security */
  String SECURITY = "security".intern();

  /**  Raw method start caching */
  String CACHE = "cache".intern();

  /**  request enabled flag for an EventBean start */
  String REQUEST_ENABLED = "requestEnabled".intern();

  /**  timer enabled flag for an EventBean start */
  String TRIGGER_ENABLED = "triggerEnabled".intern();

  /**  attachTo business case flag for a start */
  String BUSINESS_CASE_ATTACHABLE = "attachToBusinessCase".intern();

  /**  attachTo business case reference for a start */
  String ATTACHED_TO_REF = "attachedToRef".intern();
  
  /** Error Event Expression */
  String ERROR_EXPR = "errorExpr".intern();
  
  /** Error Event Code */
  String ERROR_CODE = "errorCode".intern();

  /** Signal Event Code */
  String SIGNAL_CODE = "signalCode".intern();

  
  /** Rich Dialog Id (renamed to USER_DIALOG_ID by the format conversion) */
  String RICH_DIALOG_ID = "richDialogId".intern();
  
  /** Rich Dialog Start Code */
  String RICH_DIALOG_START = "startMethod".intern();
  
  /** Rich Dialog target window */
  String RICH_DIALOG_TARGET_WINDOW = "targetWindow".intern();
  
  /** Rich Dialog target display */
  String RICH_DIALOG_TARGET_DISPLAY = "targetDisplay".intern();
  
  /** Rich Dialog panel name */
  String RICH_DIALOG_PANEL_NAME = "panelName".intern();
  
  /** Rich Dialog panel icon */
  String RICH_DIALOG_PANEL_ICON = "panelIcon".intern();
  
  /** Rich Dialog panel parameters */
  String RICH_DIALOG_PANEL_PARAMS = "panelParams".intern();
  
  /** Rich Dialog window configuration */
  String RICH_DIALOG_WINDOW_CONFIG = "windowConfiguration".intern();
  
  /** Rich Dialog asynchronous flag */
  String RICH_DIALOG_IS_ASYNC = "isAsynch".intern();
  
  /** Rich Dialog inner rich dialog flag */
  String RICH_DIALOG_IS_INNER_RD = "isInnerRd".intern();
  
  /** Rich Dialog user context */
  String RICH_DIALOG_USER_CONTEXT = "userContext".intern();
  
  /** Rich Dialog Method Name */
  String RICH_DIALOG_METHOD_NAME = "method".intern();
  
  /** Rich Dialog Method In Parameter Declaration */
  String RICH_DIALOG_METHOD_IN_PARAMETER_DECL = "inParameterDecl".intern();
  
  /** Rich Dialog Method Mapping Configuration */
  String RICH_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION = "inParameterMapAction".intern();
  
  /** Rich Dialog Method Out Parameter Declaration */
  String RICH_DIALOG_METHOD_OUT_PARAMETER_DECL = "outParameterDecl".intern();
  
  /** Rich Dialog Method Mapping Configuration */
  String RICH_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION = "outParameterMapAction".intern();
  
  /** Rich Dialog In Parameter Action Code */
  String RICH_DIALOG_IN_ACTION_CODE = "inActionCode".intern();
  
  /** Rich Dialog Out Action Code */
  String RICH_DIALOG_OUT_ACTION_CODE = "outActionCode".intern();
  
  /** Rich Dialog start flag whether ui events are disabled */
  String RICH_DIALOG_DISABLE_UI_EVENTS = "disableUIEvents".intern();
  
  /** Rich Dialog start initializations of the embedded rich dialogs */
  String RICH_DIALOG_EMBEDDED_RD_INIT = "embeddedRdInitializations".intern();
  
  /** Rich Dialog process mapping from the ui to the rich dialog data */
  String RD_UI_2_RDDATA_ACTION = ".ui2RdDataAction".intern();
  
  /** Rich Dialog process mapping from the rich dialog data to the ui */
  String RD_RDDATA_2_UI_ACTION = ".rdData2UIAction".intern();
  
  /** Rich Dialog script panel action table */
  String PANEL_TABLE = "panelTable".intern();
  
  /** Rich Dialog fire event signature */
  String RICH_DIALOG_FIRE_EVENT = "fireEvent".intern();
  
  /** Rich Dialog broadcast start accepted broadcast name */
  String RICH_DIALOG_BROADCAST_NAME = "broadcastName".intern();
  
  /** User Dialog Start Id */
  String USER_DIALOG_ID = "dialogId".intern();
  
  /** User Dialog Start Code */
  String USER_DIALOG_START = "startMethod".intern();
  
  /** User Dialog Method In Parameter Declaration */
  String USER_DIALOG_METHOD_IN_PARAMETER_DECL = "inParameterDecl".intern();
  
  /** User Dialog Method Mapping Configuration */
  String USER_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION = "inParameterMapAction".intern();
  
  /** User Dialog Method Name */
  String USER_DIALOG_METHOD_NAME = "method".intern();
  
  /** User Dialog Method Out Parameter Declaration */
  String USER_DIALOG_METHOD_OUT_PARAMETER_DECL = "outParameterDecl".intern();
  
  /** User Dialog Method Mapping Configuration */
  String USER_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION = "outParameterMapAction".intern();
  
  /** User Dialog In Parameter Action Code */
  String USER_DIALOG_IN_ACTION_CODE = "inActionCode".intern();
  
  /** User Dialog Out Action Code */
  String USER_DIALOG_OUT_ACTION_CODE = "outActionCode".intern();

  /** Aspects for classes related to web service method starts. */
  interface WebServiceProcessStart
  {
    /** Web Service name aspect */
    String WEB_SERVICE_NAME = ".webServiceName";

    /** Authentication type aspect */
    String AUTH_TYPE = ".authenticationType";

    /** Use user defined process exception aspect */
    String USE_USER_DEFINED_EXCEPTION = "useUserDefinedException";

    /** User defined process exception condition aspect */
    String USER_DEFINED_EXCEPTION_CONDITION = "userDefinedExceptionCondition";

    /** User defined process exception message aspect */
    String USER_DEFINED_EXCEPTION_MESSAGE = "userDefinedExceptionMessage";
  }

  /** Aspects for classes related to request starts. */
  interface RequestStart
  {
    /**
     * Unlike WebServiceProcessStart, these constants call intern(). For a literal that returns the
     * already interned instance, so both forms compare equal with ==. Every value carries a
     * "start" prefix, so DESCRIPTION is "startDescription", not a bare "description".
     */
    String START_NAME = "startName".intern();
    String DESCRIPTION = "startDescription".intern();
    String CATEGORY_PATH = "startCategory".intern();
    String CUSTOM_FIELDS = "startCustomFields".intern();
  }

  /**
   * This shares the values "clientId" and "properties" with RestClientCall. The nested interface
   * only groups names; it does not make the strings distinct.
   */
  interface WebServiceClientCall
  {
    String CLIENT_ID = "clientId".intern();
    /**
     * Changing a value changes the aspect name it selects, so keep existing strings as they are.
     */
    String PORT = "port".intern();
    String OPERATION = "operation".intern();
    String INPUT_PARAMS = "inputParams".intern();
    String PROPERTIES = "properties".intern();    
  }
  
  /**
   * Members of a nested interface are implicitly public static final, like the outer constants.
   */
  interface RestClientCall
  {
    String CLIENT_ID = "clientId".intern();
    String PATH = "path".intern();
    String QUERY_PARAMS = "queryParams".intern();
    String TEMPLATE_PARAMS = "templateParams".intern();
    String HEADERS = "headers".intern();
    String PROPERTIES = "properties".intern();
    String CLIENT_CODE = "clientCode".intern();
    /**
     * "method" is the same string as Aspects.USER_DIALOG_METHOD_NAME. Only the enclosing interface
     * tells them apart.
     */
    String METHOD = "method".intern();
    /**
     * The BODY_* keys are separate aspects. Each one is read under its own exact string.
     */
    String BODY_INPUT_TYPE = "bodyInputType".intern();
    String BODY_MEDIA_TYPE = "bodyMediaType".intern();
    String BODY_RAW = "bodyRaw".intern();
    String BODY_FORM = "bodyForm".intern();
    String BODY_OBJECT_TYPE = "bodyObjectType".intern();
    String BODY_OBJECT_MAPPING = "bodyObjectMapping".intern();
    String BODY_OBJECT_CODE = "bodyObjectCode".intern();
    String RESULT_TYPE = "resultType".intern();
    String RESPONSE_MAPPING = "responseMapping".intern();
    String RESPONSE_CODE = "responseCode".intern();
    /**
     * CLIENT_ERROR_CODE and STATUS_ERROR_CODE are distinct keys and must not share a value.
     */
    String CLIENT_ERROR_CODE = "clientErrorCode".intern();
    String STATUS_ERROR_CODE = "statusErrorCode".intern();
  }
}
