/*
 * Request payload that pairs an inscription context with a workflow type, used for the category
 * path and custom field lookups.
 */
package ch.veltavan.ivy.inscription.lsp.meta.workflow;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class WorkflowTypeRequest {

  /**
   * The constant names matter: they are looked up with Enum.valueOf in UsageType and
   * CustomFieldConfigType, so a name missing there makes the lookup throw
   * IllegalArgumentException.
   */
  public enum WorkflowType {
    START,
    TASK,
    CASE;
  }

  private final InscriptionContext context;
  private final WorkflowType type;

  public WorkflowTypeRequest(InscriptionContext context, WorkflowType type) {
    this.context = context;
    this.type = type;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public WorkflowType getType() {
    return type;
  }
}
