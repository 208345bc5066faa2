/*
 * Resolves the process model version and the process for an inscription context once, in the
 * constructor, and then returns the stored results. findRdm finds the process through the project
 * process manager, using the process guid taken from an element context's pid.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.lsp.common.protocol.selection.RdmSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;

import java.util.Optional;

public class InscriptionSelection implements RdmSelectionProvider<InscriptionContext, IProcess> {

  private final InscriptionContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<IProcess> rdm;

  protected InscriptionSelection(InscriptionContext context) {
    this.context = context;
    // Both lookups run in the constructor, so any exception they throw escapes from new; the
    // factory of turns that into an LSP response error.
    this.pmv = this.resolvePmv(context);
    this.rdm = this.resolveRdm(context);
  }

  @Override
  public InscriptionContext context() {
    return context;
  }

  @Override
  public Optional<IProcessModelVersion> pmv() {
    return pmv;
  }

  @Override
  public Optional<IProcess> rdm() {
    return rdm;
  }

  @Override
  public IProcess findRdm(IProcessModelVersion pmv, InscriptionContext context) {
    if (context instanceof InscriptionElementContext elementContext) {
      var processManager = IProcessManager.instance();
      // If the project data model is not an IProjectProcessManager, this throws a
      // ClassCastException.
      IProjectProcessManager dataModel = processManager.getProjectDataModelFor(pmv);
      return dataModel.findProcess(elementContext.pid().getProcessGuid(), false);
    }
    // A plain context has no pid and so no process guid to search for, which gives null.
    return null;
  }

  /**
   * Wraps construction so that any failure reaches the LSP client as a response error rather than
   * as a raw exception.
   */
  public static InscriptionSelection of(InscriptionContext context) {
    try {
      return new InscriptionSelection(context);
    } catch (Exception ex) {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
