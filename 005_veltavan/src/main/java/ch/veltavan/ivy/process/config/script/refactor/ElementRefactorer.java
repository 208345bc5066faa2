/*
 * Refactors one element's configuration through its configurator: common refactoring first, then
 * subclass-specific steps. It writes the result back to the model only for proxy configurators.
 */
package ch.veltavan.ivy.process.config.script.refactor;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.common.CommonRefactorer;

public class ElementRefactorer<C extends ElementConfigurator<?>> {

  protected final C configurator;
  protected final ScriptRefactorVisitor visitor;

  protected ElementRefactorer(C configurator, ScriptRefactorVisitor visitor) {
    this.configurator = configurator;
    this.visitor = visitor;
  }

  /**
   * Changes are applied last so both common and specific edits reach the model in one write.
   */
  void refactor() {
    refactorCommon();
    refactorSpecific();
    applyChanges();
  }

  private void refactorCommon() {
    CommonRefactorer.refactor(this.configurator, this.visitor);
  }

  /**
   * Hook for subclasses; does nothing by default.
   */
  protected void refactorSpecific() {}

  private void applyChanges() {
    if (configurator instanceof AbstractProxyElementConfigurator) {
      ((AbstractProxyElementConfigurator) configurator).applyToModel();
    }
  }

}
