/*
 * Resolves an editor data context to a process model version and its content management system
 * once, at construction, and exposes both read-only. A version may be found while the context
 * names neither application nor version. In that case the stored context is rebuilt with the
 * resolved names, so callers get a complete context back.
 */
package ch.veltavan.ivy.cms.editor.lsp;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.lsp.common.protocol.selection.FileSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;

import java.util.Optional;

public class CmsSelection implements FileSelectionProvider<CmsEditorDataContext>
{
  private final CmsEditorDataContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<ContentManagementSystem> cms;

  private CmsSelection(CmsEditorDataContext context)
  {
    this.pmv = resolvePmv(context);
    this.cms = resolveCms(pmv);
    // The file is kept as given. A context that already names an app or pmv is kept unchanged.
    this.context =
            pmv.isPresent() && context.app().isEmpty() && context.pmv().isEmpty() ? new CmsEditorDataContext(
                    pmv.get().getApplication().getName(), pmv.get().getName(), context.file()) : context;
  }

  @Override
  public CmsEditorDataContext context()
  {
    return this.context;
  }

  public Optional<IProcessModelVersion> pmv()
  {
    return this.pmv;
  }

  public Optional<ContentManagementSystem> cms()
  {
    return this.cms;
  }

  private Optional<ContentManagementSystem> resolveCms(Optional<IProcessModelVersion> optionalPmv)
  {
    return optionalPmv
            .map(p -> ContentManagementManager.instance().cms(p));
  }

  /**
   * Any failure while resolving is rethrown as an LSP response error, so the client sees it as a
   * failed request.
   */
  public static CmsSelection of(CmsEditorDataContext context)
  {
    try
    {
      return new CmsSelection(context);
    }
    catch (Exception ex)
    {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
