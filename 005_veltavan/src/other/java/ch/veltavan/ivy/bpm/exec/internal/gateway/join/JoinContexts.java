package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds {@link JoinContext}s for each BPMN element
 * within the scope of a request.
 */
@IvyRequestScoped
class JoinContexts {
  /**
   * One context per element, created on first use, so inputs gathered in one request reach the
   * same context.
   */
  private final Map<IProcessElement, JoinContext> joinContexts = new HashMap<>();

  JoinContext getForElement(IProcessElement processElement) {
    return joinContexts.computeIfAbsent(processElement, JoinContext::new);
  }
}
