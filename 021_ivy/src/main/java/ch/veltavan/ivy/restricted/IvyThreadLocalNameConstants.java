package ch.veltavan.ivy.restricted;

import java.util.List;

/**
 * In this class is a list of constants for thread local names.
 * 
 */
public class IvyThreadLocalNameConstants
{
  /**
   * The current transaction for internal storage in the thread.
   */
  public static final String TRANSACTION = "transaction"; //$NON-NLS-1$
  
  /**
   * The current session for internal storage in the thread.
   */
  public static final String SESSION = "session"; //$NON-NLS-1$

  /**
   * The current execution context for internal storage in the thread.
   */
  public static final String EXECUTION_CONTEXT = "executionContext"; //$NON-NLS-1$

  /**
   * The current process element for internal storage in the thread for presentation drivers 
   */
  public static final String PROCESS_ELEMENT = "processElement"; //$NON-NLS-1$

  /**
   * The current servlet request for internal storage in the thread for presentation drivers 
   */
  public static final String SERVLET_REQUEST = "servletRequest"; //$NON-NLS-1$
  
  /**
  * The current request for internal storage in the thread for presentation drivers 
  */
 public static final String REQUEST = "request"; //$NON-NLS-1$
 
  
  /**
   * The current application for internal storage in the thread.
   */
  public static final String APPLICATION = "application"; //$NON-NLS-1$

  /**
   * The current security context for internal storage in the thread.
   */
  public static final String SECURITY_CONTEXT = "securityContext"; //$NON-NLS-1$

  /**
   * The current task for internal storage in the thread.
   */
  public static final String TASK = "task"; //$NON-NLS-1$
  
  /**
   * The current top level pmv for internal storage in the thread.
   */
  public static final String TOP_LEVEL_PMV = "topLevelPmv"; //$NON-NLS-1$

  /**
   * The current pmv for internal storage in the thread.
   */
  public static final String PROCESS_MODEL_VERSION = "pmv"; //$NON-NLS-1$

  /**
   * The current remote client for internal storage in the thread.
   */
  public static final String REMOTE_CLIENT = "client"; //$NON-NLS-1$

  /**
   * The current HtmlDialog for internal storage in the thread.
   */
  public static final String HTML_DIALOG = "hd"; //$NON-NLS-1$

  /**
   * The current Response for internal storage in the thread.
   */
  public static final String RESPONSE = "response"; //$NON-NLS-1$
  
  /**
   * The current request id for internal storage in the thread.
   */
  public static final String REQUEST_ID = "requestId"; //$NON-NLS-1$
  
  /**
   * The current rest history filter for internal storage in the thread.
   */
  public static final String REST_HISTORY_FILTER = "restHistoryFilter"; //$NON-NLS-1$	
  
  /**
   * The current ivy script object environment for internal storage in the thread.
   */
  public static final String IVY_SCRIPT_OBJECT_ENVIRONMENT = "ivyScriptObjectEnvironment"; //$NON-NLS-1$

  /**
   * Names of the thread locals that are not carried over when work switches to another thread:
   * the transaction stays with the thread that opened it.
   */
  public static final List<String> THREAD_LOCALS_EXCLUDED_FROM_THREAD_SWITCH = List.of(TRANSACTION);

  /**
   * As {@link #THREAD_LOCALS_EXCLUDED_FROM_THREAD_SWITCH}, and the execution context is left out as
   * well, so the work runs in the context of the thread it switches to (e.g. as system).
   */
  public static final List<String> THREAD_LOCALS_EXCLUDED_FROM_THREAD_SWITCH_WITH_EXECUTION_CONTEXT = List.of(TRANSACTION,
          EXECUTION_CONTEXT);
}
