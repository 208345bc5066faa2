/*
 * Fills the editor's form toolbars for a content object and for each of its values, enabling each
 * action from a CmsHelper permission check. Export actions are remembered by locale so their
 * enabled state can change after the toolbar is built. The class also records the current target
 * object and passes dirty-state events to its registered listeners.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.actions.ActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.CopyContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.DeleteContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.RenameContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.covactions.AddContentObjectValueAction;
import ch.veltavan.ivy.designer.cm.ui.actions.covactions.CopyContentObjectValueAction;
import ch.veltavan.ivy.designer.cm.ui.actions.covactions.DeleteContentObjectValueAction;
import ch.veltavan.ivy.designer.cm.ui.actions.covactions.ExportContentObjectValueAction;
import ch.veltavan.ivy.designer.cm.ui.actions.covactions.ImportContentObjectValueAction;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Shell;

public class ContentEditorActionManager extends ActionManager
{
  /**
   * Kept in registration order; the same listener can be added twice and is then notified twice.
   */
  private final List<IDirtyStateChangedListener> dirtyStateChangedListener = new ArrayList<>();
  /**
   * Filled only by setupToolBarForCov, and only for values of file-type objects; building a second
   * toolbar for the same locale replaces the earlier action.
   */
  private final Map<Locale, ExportContentObjectValueAction> exportActionMap = new HashMap<>();
  private ContentObject contentObject;

  public ContentEditorActionManager(Shell shell)
  {
    super(shell);
  }

  /**
   * Toolbar order: add value, separator, rename, copy, delete. Copy has no permission check, so it
   * is always enabled.
   */
  public void setupToolBarForCo(ContentObject targetObject, IToolBarManager manager)
  {
    AddContentObjectValueAction addContentObjectValueAction = new AddContentObjectValueAction(this);
    addContentObjectValueAction.setEnabled(CmsHelper.isAddValuePermitted(targetObject));
    manager.add(addContentObjectValueAction);

    manager.add(new Separator());

    RenameContentObjectAction renameObjectAction = new RenameContentObjectAction(this);
    renameObjectAction.setEnabled(CmsHelper.isRenamePermitted(targetObject));
    manager.add(renameObjectAction);

    CopyContentObjectAction copyObjectAction = new CopyContentObjectAction(this);
    manager.add(copyObjectAction);

    DeleteContentObjectAction deleteObjectAction = new DeleteContentObjectAction(this);
    deleteObjectAction.setEnabled(CmsHelper.isDeletePermitted(targetObject));
    manager.add(deleteObjectAction);
  }

  public void setupToolBarForCov(ContentObjectValue cov, IToolBarManager manager)
  {
    // Import and export are offered only when the owning object is of type FILE; values of other
    // objects get only copy and delete, with no separator.
    if (cov.parent().meta().contentObjectType() == ContentObjectType.FILE)
    {
      ImportContentObjectValueAction importCovAction = new ImportContentObjectValueAction(this, cov);
      importCovAction.setEnabled(CmsHelper.isImportCovPermitted(cov));
      manager.add(importCovAction);

      ExportContentObjectValueAction exportCovAction = new ExportContentObjectValueAction(this, cov);
      exportCovAction.setEnabled(CmsHelper.isExportCovPermitted(cov));
      manager.add(exportCovAction);
      exportActionMap.put(cov.locale(), exportCovAction);

      manager.add(new Separator());
    }

    // Like the object-level copy, copying a value is never disabled here.
    CopyContentObjectValueAction copyCovAction = new CopyContentObjectValueAction(this, cov);
    manager.add(copyCovAction);

    DeleteContentObjectValueAction deleteCovAction = new DeleteContentObjectValueAction(this, cov);
    deleteCovAction.setEnabled(CmsHelper.isDeleteCovPermitted(cov));
    manager.add(deleteCovAction);
  }

  public void enableExportCovButton(Locale locale, boolean enabled)
  {
    // An unknown locale, such as one from a non-file object or one whose toolbar was never built,
    // makes this a no-op.
    ExportContentObjectValueAction action = exportActionMap.get(locale);
    if (action != null)
    {
      action.setEnabled(enabled);
    }
  }

  @Override
  public void setTargetObject(ContentObject targetObject)
  {
    super.setTargetObject(targetObject);
    // Also stored here so that getContentObject can hand it to the editor composite.
    this.contentObject = targetObject;
  }

  public ContentObject getContentObject()
  {
    return contentObject;
  }

  public void fireDirty(Locale lang, ModificationKind modificationKind)
  {
    // One event object is shared by all listeners and delivered synchronously on the calling
    // thread, in registration order.
    DirtyStateChangedEvent event = new DirtyStateChangedEvent(lang, modificationKind);
    for (IDirtyStateChangedListener listener : dirtyStateChangedListener)
    {
      listener.stateChanged(event);
    }
  }

  public void addDirtyStateChangedListener(IDirtyStateChangedListener listener)
  {
    dirtyStateChangedListener.add(listener);
  }
}
