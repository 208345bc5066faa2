/*
 * Picks the execution factory for a process node from the factories registered as
 * IBpmnElementExecutionFactory extensions.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.model.NodeElement;

import jakarta.inject.Inject;

import java.util.List;

public class BpmnElementFactories {

  @Inject private IIvyExtensionPointManager manager;

  public <E extends NodeElement>IBpmnElementExecutionFactory<E> executorFactoryFor(E node) {
    // Extensions are asked in the order the manager returns them, and the first responsible one
    // wins.
    for (IBpmnElementExecutionFactory<?> executor : getBpmnExecutorFactories()) {
      if (executor.isResponsibleFor(node)) {
        // The unchecked cast relies on isResponsibleFor having accepted this node's type.
        return (IBpmnElementExecutionFactory<E>) executor;
      }
    }
    // Null means no registered factory handles this node type.
    return null;
  }

  private List<IBpmnElementExecutionFactory> getBpmnExecutorFactories() {
    return manager.getExtensions(IBpmnElementExecutionFactory.class);
  }

}
