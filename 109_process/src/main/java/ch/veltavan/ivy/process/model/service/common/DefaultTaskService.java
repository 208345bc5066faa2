/*
 * Resolves the request path of the task that a process element starts. The no-argument taskRequest
 * picks the element's single TaskConfig by its type and hands it to taskRequest(TaskConfig), which
 * builds the path from the element's PID and the full name of its root process.
 */
package ch.veltavan.ivy.process.model.service.common;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.TaskService;

/**
 * Default implementation for resolving the {@link RequestPath} of a task supplied by a {@link NodeElement}.
 * 
 * <p>
 * {@link #taskRequest()} will operate on the task configuration that is supplied by the {@link NodeElement}.
 * A {@link TaskSwitchGateway} supplies multiple task configurations; use {@link #taskRequest(TaskConfig)}
 * to resolve a specific one.
 */
public class DefaultTaskService implements TaskService {

  private static final TaskIdentifier TASK_IDENTIFIER = TaskIdentifier.TASK_A;
  private final NodeElement element;

  public DefaultTaskService(NodeElement element) {
    this.element = element;
  }

  @Override
  public RequestPath taskRequest() {
    // The checks run in this order and the first matching type wins; an element that matches none
    // of them ends in an exception.
    if (element instanceof RequestStart) {
      RequestStart request = (RequestStart) element;
      return taskRequest(request.getTaskConfig());
    }

    if (element instanceof SingleTaskCreator) {
      SingleTaskCreator creator = (SingleTaskCreator) element;
      return taskRequest(creator.getTaskConfig());
    }

    if (element instanceof IntermediateTaskCreator) {
      IntermediateTaskCreator intermediate = (IntermediateTaskCreator) element;
      return taskRequest(intermediate.getTaskConfig());
    }

    if (element instanceof TaskSwitchGateway) {
      throw new IllegalArgumentException(TaskSwitchGateway.class.getName() + element
              + " supplies multiple TaskConfigs. Use method #taskRequest(TaskConfig) to resolve a specific task.");
    }

    throw new IllegalArgumentException("Element " + element + " does not supply a TaskConfig.");
  }

  @Override
  public RequestPath taskRequest(TaskConfig task) {
    // Request starts ignore the passed config: their path is process-relative and reuses the link
    // name of their own request path.
    if (element instanceof RequestStart) {
      RequestStart request = (RequestStart) element;
      String name = request.getRequestPath().getLinkName();
      return build(request)
              .withLinkName(name)
              .toProcessRelativePath()
              .appendExtension(RequestPath.Extension.IVP);
    }

    // The config's identifier is read before the type check below, so task must be non-null here
    // even for intermediate creators, whose identifier is then always replaced by TASK_A.
    TaskIdentifier identifier = task.identifier();
    if (element instanceof IntermediateTaskCreator) {
      identifier = TASK_IDENTIFIER;
    }
    return toPath(build(element), identifier);
  }

  /**
   * Builds an element-relative path named after the raw task identifier, with the .ivp extension
   * appended.
   */
  private RequestPath toPath(RequestPath.RequestPathBuilder builder, TaskIdentifier identifier) {
    return builder
            .withLinkName(identifier.getRawIdentifier())
            .toElementRelativePath()
            .appendExtension(RequestPath.Extension.IVP);
  }

  /**
   * Shared prefix for both kinds of path, also available to subclasses: the element PID plus the
   * fully qualified name of the root process.
   */
  protected static RequestPath.RequestPathBuilder build(NodeElement node) {
    return RequestPath.create()
            .forElement(node.getPid())
            .withProcessName(node.getRootProcess().getFullQualifiedName());
  }

}
