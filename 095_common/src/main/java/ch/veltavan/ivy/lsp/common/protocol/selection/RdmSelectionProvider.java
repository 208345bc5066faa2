/*
 * Adds a savable resource data model to a PMV selection, loaded by findRdm for the resolved PMV.
 */
package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Optional;

public interface RdmSelectionProvider<C extends PmvContextProvider, R extends ISavableResourceDataModel> extends PmvSelectionProvider<C> {

  Optional<R> rdm();

  default Optional<R> resolveRdm(C context) {
    // Empty when no PMV was resolved or findRdm returns null; any exception from findRdm is
    // swallowed and also gives empty.
    try {
      return pmv().map(pmv -> findRdm(pmv, context));
    } catch (Exception ex) {
      return Optional.empty();
    }
  }

  R findRdm(IProcessModelVersion pmv, C context);

}
