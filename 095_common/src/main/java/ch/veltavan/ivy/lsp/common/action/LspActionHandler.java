/*
 * Contract for an action that an endpoint runs, chosen by its kind id.
 */
package ch.veltavan.ivy.lsp.common.action;

public interface LspActionHandler {

  boolean canHandle(String endpoint);

  String kindId();

  void execute(ActionContext context);

  default Class<?> payload() {
    return String.class;
  }
}
