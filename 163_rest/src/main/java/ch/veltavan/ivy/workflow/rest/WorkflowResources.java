package ch.veltavan.ivy.workflow.rest;

/**
 * Shared constants for the workflow REST resources, such as the OpenAPI tag.
 */
public interface WorkflowResources {

  /**
   * The OpenAPI Tag of the workflow rest api
   */
  public static final String TAG = "workflow";
}
