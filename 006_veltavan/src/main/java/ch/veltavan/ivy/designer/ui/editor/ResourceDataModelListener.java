/*
 * Reacts to resource data model events for one editor, acting only when the editor's storage is a
 * workspace resource equal to the event's resource. A transient change refreshes the editor with
 * the change source. A change reloads it unless it is saving or inactive, and a removal closes it
 * without saving. Both kinds of change also re-fire the dirty state.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.log.Logger;

public class ResourceDataModelListener implements IResourceDataModelListener
{

  private static final Logger LOGGER = Logger.getPackageLogger(ResourceDataModelListener.class);

  private final IResourceDataModelEditor editor;

  public ResourceDataModelListener(IResourceDataModelEditor _editor)
  {
    editor = _editor;
  }

  @Override
  public void dataModelChanged(IResourceDataModelEvent event)
  {
    // Read for every event the provider sends, including events for other resources.
    IDataModelStorage storage = editor.getDataModel().getStorage();
    LOGGER.debug(
            "dataModelChanged [editor storage={0}, event resource={1}, event kind={2}]",
            new Object[] {storage, event.getDataModelResource(), event.getKind()});
    if (!storage.isResource())
    {
      return;
    }
    if (!storage.getResource().equals(event.getDataModelResource()))
    {
      return;
    }

    // This is a separate if, so TRANSIENT_CHANGED never enters the CHANGED branch below, and the
    // else-if pairs only with CHANGED.
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.TRANSIENT_CHANGED)
    {
      editor.refresh(event.getTransientChangeSource());
      editor.fireDirtyStateChanged();
    }
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED)
    {
      // An inactive editor is not reloaded here; the delegate's activation listener reloads it
      // when it becomes active again.
      if (!editor.isSaving() && editor.isActive())
      {
        editor.reload();
      }
      editor.fireDirtyStateChanged();

    }
    else if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED)
    {
      editor.closeWithoutSave();
    }
  }

}
