/*
 * Names one composite within a form's context for the meta/composite requests. Only the form
 * context carries an explicit Jackson property annotation, and both values are fixed at
 * construction and read through getters.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.composite;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CompositeContext {

  @JsonProperty
  private final FormContext context;
  private final String compositeId;
  
  public CompositeContext(FormContext context, String compositeId) {
    this.context = context;
    this.compositeId = compositeId;
  }
  
  public FormContext getFormContext() {
    return context;
  }
  
  public String getCompositeId() {
    return compositeId;
  }
}
