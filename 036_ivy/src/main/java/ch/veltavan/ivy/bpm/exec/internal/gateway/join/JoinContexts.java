/*
 * Keeps one JoinContext per process element and creates it on first lookup, so later arrivals at
 * the same join share the inputs already collected.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.HashMap;
import java.util.Map;

@IvyRequestScoped
class JoinContexts {

  private final Map<IProcessElement, JoinContext> joinContexts = new HashMap<>();

  JoinContext getForElement(IProcessElement processElement) {
    JoinContext joinContext = joinContexts.get(processElement);
    if (joinContext == null) {
      joinContext = new JoinContext(processElement);
      joinContexts.put(processElement, joinContext);
    }
    return joinContext;
  }
}
