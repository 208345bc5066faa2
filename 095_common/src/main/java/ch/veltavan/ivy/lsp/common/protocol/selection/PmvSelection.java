/*
 * Selection of a PMV by application and PMV names, resolved once when it is built and kept as an
 * Optional.
 */
package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.lsp.common.protocol.context.PmvContext;

import java.util.Optional;

public class PmvSelection implements PmvSelectionProvider<PmvContext> {

  private final PmvContext context;
  private final Optional<IProcessModelVersion> pmv;

  private PmvSelection(PmvContext context) {
    this.context = context;
    // Resolution runs in the constructor, so a missing application or a security context mismatch
    // throws from of().
    this.pmv = resolvePmv(context);
  }

  @Override
  public PmvContext context() {
    return context;
  }

  @Override
  public Optional<IProcessModelVersion> pmv() {
    return pmv;
  }

  public static PmvSelection of(PmvContext context) throws Exception {
    return new PmvSelection(context);
  }

}
