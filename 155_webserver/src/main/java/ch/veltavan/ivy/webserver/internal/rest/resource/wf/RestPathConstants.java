/*
 * Collects the relative path segments of the workflow REST resources and the multipart field name
 * for document uploads, so URL builders and resources use the same strings.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

public class RestPathConstants {

	public static final String TASK_RESOURCE_SUB_PATH = "workflow/task";
	
	public static final String CASE_RESOURCE_SUB_PATH = "workflow/case";
	
	public static final String TASKLIST_RESOURCE_SUB_PATH = "workflow/tasks";
	
	public static final String PROCESS_START_LIST_RESOURCE_SUB_PATH = "workflow/processstarts";

	/**
	 * This segment is relative to a case, so it follows CASE_RESOURCE_SUB_PATH and the case id.
	 */
	public static final String DOCUMENT_RESOURCE_SUB_PATH = "document";

	/**
	 * Multipart form field that carries the uploaded file's stream and its content disposition.
	 */
	public static final String DOCUMENT_RESOURCE_FORM_DATA_PARAM = "file";
}
