/*
 * Combines the file-based PMV lookup with resource data model access, for selections that name a
 * file.
 */
package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

public interface RdmFileSelectionProvider<C extends FileContextProvider, R extends ISavableResourceDataModel> extends FileSelectionProvider<C>, RdmSelectionProvider<C, R> {}
