/*
 * Resolves an editor context to the project version and editable data class it names, and
 * completes the context when app and pmv are missing. The constructor does all resolution at once,
 * so context, version and data class are fixed for the life of the instance. The static factory
 * turns any failure in that work into an LSP response error.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.lsp.common.protocol.selection.RdmFileSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;

import java.util.Optional;

public class DataClassSelection implements RdmFileSelectionProvider<DataClassEditorDataContext, IDataClass> {

  private final DataClassEditorDataContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<IDataClass> rdm;

  private DataClassSelection(DataClassEditorDataContext context) {
    this.pmv = resolvePmv(context);
    this.rdm = resolveRdm(context);
    // Fills in only when a version was found and both app and pmv are empty, e.g. ("", "", path)
    // becomes (application name, version name, path); a context with just one of them set is kept
    // unchanged.
    if (pmv.isPresent() && (context.app().isEmpty() && context.pmv().isEmpty())) {
      this.context = new DataClassEditorDataContext(pmv.get().getApplication().getName(),
          pmv.get().getName(), context.file());
    } else {
      this.context = context;
    }
  }

  @Override
  public DataClassEditorDataContext context() {
    return this.context;
  }

  public Optional<IProcessModelVersion> pmv() {
    return this.pmv;
  }

  public Optional<IDataClass> rdm() {
    return this.rdm;
  }

  @Override
  public IDataClass findRdm(IProcessModelVersion processModelVersion, DataClassEditorDataContext editorContext) {
    var file = IProcessModelVersionInternal.of(processModelVersion)
        .getEclipseProject()
        .findMember(editorContext.file());
    if ("src_hd".equals(file.getProjectRelativePath().segment(0))) {
      // The dialog of the file's parent folder supplies the data class, its editable model is
      // fetched by that class's resource, and the persistable flag is copied from the dialog's
      // class onto it.
      IDataClass dataClass = IUserDialogManager.instance()
          .getDataModelFor(file.getParent()).getDataClass();
      var editableDataClass = IDataClassManager.instance()
          .getEditDataModelFor(dataClass.getResource())
          .getResourceDataModel();
      editableDataClass.setIsPersistable(dataClass.isPersistable());
      return editableDataClass;
    }

    // Any other file gets its editable data model looked up directly by the file.
    return IDataClassManager.instance()
        .getEditDataModelFor(file)
        .getResourceDataModel();
  }

  public static DataClassSelection of(DataClassEditorDataContext context) {
    // Any exception from resolution is rethrown as an LSP response error.
    try {
      return new DataClassSelection(context);
    } catch (Exception ex) {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
