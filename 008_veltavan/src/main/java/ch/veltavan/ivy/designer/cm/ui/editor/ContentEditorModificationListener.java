/*
 * Keeps an open content editor in step with CMS events. A change to the edited object's URI
 * reloads the editor, and a deletion closes it once the edited object has no values left. Both
 * reactions are posted asynchronously through SwtRunnable rather than run inside event delivery.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class ContentEditorModificationListener implements ContentManagementEventListener
{
  private final ContentEditor editor;

  public ContentEditorModificationListener(ContentEditor editor)
  {
    this.editor = editor;
  }

  @Override
  public void event(ContentManagementEvent event)
  {
    // Read on each event, so it reflects the editor's current object.
    ContentObject co = editor.getContentObject();
    switch (event.kind())
    {
      case CHANGED:
        if (co.uri().equals(event.getCoUri()))
        {
          SwtRunnable.execAsync(editor::reloadContentEditor);
        }
        break;
      // Any deletion event triggers the check, whatever URI it names; the editor closes only when
      // its own object has no values left.
      case DELETED:
        if (co.values().isEmpty())
        {
          closeEditor();
        }
        break;
      default:
        break;
    }
  }

  private void closeEditor()
  {
    SwtRunnable.execAsync(() ->
    {
      IWorkbenchPartSite site = editor.getSite();
      // Guards for an editor whose site or page is already gone by the time the posted task runs.
      if (site == null)
      {
        return;
      }
      IWorkbenchPage page = site.getPage();
      if (page == null)
      {
        return;
      }
      // Passing false closes the editor without saving pending edits.
      page.closeEditor(editor, false);
    });
  }
}
