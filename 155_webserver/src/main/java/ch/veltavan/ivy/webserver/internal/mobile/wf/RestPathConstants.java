/*
 * Relative path segments shared by the mobile workflow resources and converters. The case and
 * document segments are joined to build document URLs, and "file" is a form data parameter name.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf;

public interface RestPathConstants
{

  public static final String TASK_RESOURCE_SUB_PATH = "workflow/task";
  public static final String CASE_RESOURCE_SUB_PATH = "workflow/case";

  public static final String TASKLIST_RESOURCE_SUB_PATH = "workflow/tasks";

  public static final String PROCESS_START_LIST_RESOURCE_SUB_PATH = "workflow/processstarts";

  public static final String DOCUMENT_RESOURCE_SUB_PATH = "document";

  public static final String DOCUMENT_RESOURCE_FORM_DATA_PARAM = "file";
}
