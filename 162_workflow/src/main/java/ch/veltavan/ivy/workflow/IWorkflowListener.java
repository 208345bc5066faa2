package ch.veltavan.ivy.workflow;

/**
 * Interface implemented by clients listening for changes in tasks and cases.
 */
public interface IWorkflowListener {

  /**
   * This method is called when a workflow event's transaction has been completed.
   *
   * @param event informations about how the task/case was changed
   */
  void workflowChanged(WorkflowChangeEvent event);

}
