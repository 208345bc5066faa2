/*
 * String names that identify the well-known Ivy thread locals. As interface fields, all of them
 * are implicitly public static final compile-time constants.
 */
package ch.veltavan.util.threadcontext.restricted;

/**
 * The well known Ivy Thread Local names
 */
public interface IvyThreadLocalNameConstants
{
  String TRANSACTION = "transaction";
  String SESSION = "session";
  String EXECUTION_CONTEXT = "executionContext";
  String PROCESS_ELEMENT = "processElement";
  String SERVLET_REQUEST = "servletRequest";
  String SERVLET_RESPONSE = "servleResponse";
  String REQUEST = "request";
  String APPLICATION = "application";
  String SECURITY_CONTEXT = "securityContext";
  String TASK = "task";
  String TOP_LEVEL_PROJECT = "topLevelProject";
  String PROJECT = "project";
  /**
   * The stored name is "client", not the constant's name, so code that matches names as strings
   * must use this value.
   */
  String REMOTE_CLIENT = "client";
  String HTML_DIALOG = "hd";
  String RESPONSE = "response";
  String REQUEST_ID = "requestId";
  String REST_HISTORY_FILTER = "restHistoryFilter";
  String IVY_SCRIPT_OBJECT_ENVIRONMENT = "ivyScriptObjectEnvironment";
}
