/*
 * Exposes the local EL variables of a context by handing each request to a LocalVariablesSupplier.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;

import java.util.List;

class LocalVariableRepositoryImpl implements ElContext.LocalVariableRepository {

  private final ElContextBuilder.LocalVariablesSupplier localVariables;

  LocalVariableRepositoryImpl(ElContextBuilder.LocalVariablesSupplier localVariables) {
    this.localVariables = localVariables;
  }

  /**
   * Nothing is cached; each call asks the supplier again, so the list reflects its current answer.
   */
  @Override
  public List<ElLocalVariable> all() {
    return localVariables.get();
  }
}
