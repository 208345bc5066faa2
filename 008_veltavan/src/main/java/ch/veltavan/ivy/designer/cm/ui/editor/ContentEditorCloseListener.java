/*
 * Closes content editors whose content can no longer be shown, without saving them. On a resource
 * change it looks at every page of every workbench window and closes the content editors whose
 * content management system maps to the event's resource. When a window is activated, it closes
 * that window's content editors whose input reports that it no longer exists. Content editors are
 * recognised by their editor id, and the other window events do nothing.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.log.ILogger;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ContentEditorCloseListener implements IResourceChangeListener, IWindowListener
{
  private static final ILogger LOGGER = Logger.getClassLogger(ContentEditorCloseListener.class);

  @Override
  public void resourceChanged(IResourceChangeEvent event)
  {
    // Read on the notifying thread and captured for the runnable that runs on the UI thread.
    final IResource closingProject = event.getResource();

    // Workbench pages may only be touched on the UI thread; syncExec keeps the notifying thread
    // waiting until every matching editor has been closed.
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
          for (IWorkbenchPage page : window.getPages())
          {
            // Matching editors are collected first, so each page closes them in a single call.
            List<IEditorReference> requestCloseEditors = new ArrayList<>();
            for (IEditorReference editorRef : page.getEditorReferences())
            {
              try
              {
                if(isContentEditor(editorRef))
                {
                  // Getting the input can throw PartInitException; that editor is logged and left
                  // open, and the scan goes on with the next reference.
                  ContentObjectEditorInput editorInput = (ContentObjectEditorInput) editorRef
                          .getEditorInput();
                  IProject project = ContentManagementNavigationUtil.toEclipseProject(
                          editorInput.getContentObject().cms());
                  if (Objects.equals(project, closingProject))
                  {
                    requestCloseEditors.add(editorRef);
                  }
                }
              }
              catch (PartInitException ex)
              {
                handleException(ex);
              }
            }
            // Passing false closes the editors without a save prompt, so unsaved changes are
            // discarded.
            page.closeEditors(requestCloseEditors.toArray(size -> new IEditorReference[size]), false);
          }
        }
      }
    }.syncExec();
  }

  @Override
  public void windowActivated(IWorkbenchWindow window)
  {
    for (IWorkbenchPage page : window.getPages())
    {
      List<IEditorReference> requestCloseEditors = new ArrayList<>();
      for (IEditorReference editorRef : page.getEditorReferences())
      {
        if(isContentEditor(editorRef))
        {
          try
          {
            ContentObjectEditorInput editorInput = (ContentObjectEditorInput) editorRef.getEditorInput();
            // Editors whose content object no longer exists are closed when the window regains
            // focus, again without saving.
            if (!editorInput.exists())
            {
              requestCloseEditors.add(editorRef);
            }
          }
          catch (PartInitException ex)
          {
            handleException(ex);
          }
        }
      }
      page.closeEditors(requestCloseEditors.toArray(size -> new IEditorReference[size]), false);
    }
  }

  @Override
  public void windowDeactivated(IWorkbenchWindow window)
  {
    // nothing to do
  }

  @Override
  public void windowClosed(IWorkbenchWindow window)
  {
    // nothing to do
  }

  @Override
  public void windowOpened(IWorkbenchWindow window)
  {
    // nothing to do
  }

  private boolean isContentEditor(IEditorReference editorRef)
  {
    // Matches the same id as ContentEditor.ID, so only content editors are affected.
    return "ch.veltavan.ivy.designer.cm.ui.editor.contentEditor".equals(editorRef.getId());
  }

  private void handleException(Exception ex) {
    LOGGER.error("Content object editor cannot be closed", ex);
  }
}
