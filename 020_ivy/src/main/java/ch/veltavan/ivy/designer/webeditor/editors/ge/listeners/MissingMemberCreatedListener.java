/*
 * Passes quick-fix events about a newly created member to the graphical editor of the editor that
 * is active in the workbench. Only a WebEditor with a graphical view receives it, through its
 * controller's MissingMemberCreatedHandler; any other active editor, or a missing handler, makes
 * the event a no-op.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.MissingMemberCreatedHandler;
import ch.veltavan.ivy.designer.webeditor.editors.se.quickfix.IMissingMemberCreatedListener;
import ch.veltavan.ivy.designer.webeditor.editors.se.quickfix.MissingMemberEvent;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.ui.IEditorPart;

/**
 * MissingMemberCreatedListener is used to listen member created event and passes it to the graphical editor of the active web
 * editor
 */
public class MissingMemberCreatedListener implements IMissingMemberCreatedListener
{
  @Override
  public void onMissingMemberCreated(MissingMemberEvent event)
  {
    IEditorPart activeEditor = EclipseUiUtil.getActiveEditor();
    // The instanceof test also rules out a null active editor.
    if (activeEditor instanceof WebEditor && ((WebEditor)activeEditor).hasGraphicalView())
    {

      GEController controller = ((WebEditor)activeEditor).getGraphicalEditor().getController();
      MissingMemberCreatedHandler handler = controller.getMissingMemberCreatedHandler();
      if (handler != null)
      {
        handler.handle(event);
      }
    }
  }
}
