/*
 * Request kinds; the workflow servlet marks its requests WORKFLOW.
 */
package ch.veltavan.ivy.webserver.internal;

public enum RequestKind
{
  PROCESS,
  PAGE,
  PAGEARCHIVE,
  FILE,
  CONTENT,
  WORKFLOW,
  JSP_MAIL,
  JNLP,
  ULC, NATIVE_LIBRARY, APPLET, OFFLINE_FORM, CASE_MAP
}
