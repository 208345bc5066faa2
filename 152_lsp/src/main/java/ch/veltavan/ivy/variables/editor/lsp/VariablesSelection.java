/*
 * Resolves an editor context to its process model version and the variable config model of the
 * file, once at construction, and keeps both as optionals that may be empty. When the context
 * names neither application nor version but a version resolves, the context is rebuilt with the
 * resolved names so replies carry them. of is the entry point, turning any failure during
 * resolution into an LSP error response.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.lsp.common.protocol.selection.RdmFileSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;

import java.util.Optional;

import org.eclipse.core.resources.IResource;

public class VariablesSelection implements RdmFileSelectionProvider<VariablesEditorDataContext, IVariableConfig> {

  private final VariablesEditorDataContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<IVariableConfig> rdm;

  private VariablesSelection(VariablesEditorDataContext context) {
    this.pmv = resolvePmv(context);
    this.rdm = resolveRdm(context);
    // Example: ("", "", "variables.yaml") with a resolved version becomes (its application name,
    // its name, "variables.yaml"); if only one of app or pmv is empty, the context is kept
    // unchanged.
    if (pmv.isPresent() && (context.app().isEmpty() && context.pmv().isEmpty())) {
      this.context = new VariablesEditorDataContext(pmv.get().getApplication().getName(), pmv.get().getName(), context.file());
    } else {
      this.context = context;
    }
  }

  @Override
  public VariablesEditorDataContext context() {
    return context;
  }

  public Optional<IProcessModelVersion> pmv() {
    return pmv;
  }

  public Optional<IVariableConfig> rdm() {
    return rdm;
  }
  
  @Override
  public IVariableConfig findRdm(IProcessModelVersion processModelVersion, VariablesEditorDataContext selectContext) {
    // The file path is looked up relative to the Eclipse project of the version, and the edit
    // model of that resource supplies the config.
    IResource file = IProcessModelVersionInternal.of(processModelVersion).getEclipseProject().findMember(selectContext.file());
    return IVariableConfigManager.instance().getEditDataModelFor(file).getResourceDataModel();
  }

  public static VariablesSelection of(VariablesEditorDataContext context) {
    try {
      return new VariablesSelection(context);
    } catch (Exception ex) {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
