/*
 * Hosts the graphical page of a web editor, delegating almost everything to a GEController it
 * creates. The expected order is createGraphicalViewer first, which builds the GEView and
 * publishes the controller's selection provider. setModel follows, loading the source model,
 * subscribing to DOM changes of the source editor and attaching drag-and-drop handling. Saving
 * goes to the owning WebEditor, and dispose tears down the controller and clears both selection
 * providers.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.handlers.DnDEventHandlerManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.listeners.DropTargetEventListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.handlers.DocumentChangedHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding.GEKeyListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.listeners.MissingMemberCreatedListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.listeners.SEDocumentChangedListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.GESelectionProvider;
import ch.veltavan.ivy.designer.webeditor.editors.se.SEModel;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public class GraphicalEditor extends EditorWithFlyoutPalette
{
  private WebEditor fHtmlEditor;
  private GEController fGEController;

  public GraphicalEditor(WebEditor htmlEditor, DefaultEditDomain editDomain)
  {
    super(editDomain, htmlEditor.getEditorInput());
    fHtmlEditor = htmlEditor;
    fGEController = new GEController();
  }

  private void  listenChangesOnSourceEditor()
  {
    DocumentChangedHandler handlerManager = fGEController.getDocumentChangedHandlerManager();
    IDOMListener domListener = new SEDocumentChangedListener(fHtmlEditor, handlerManager);
    // Each call to setModel registers another listener on the source editor, which feeds source
    // edits into the controller's document-changed handler.
    fHtmlEditor.getSourceEditor().addDOMListener(domListener);
  }

  public void setFocus()
  {
    fGEController.getViewer().setFocus();
    // The active selection provider is a shared static; focusing this editor makes its
    // controller's provider the active one.
    GESelectionProvider.setActiveProvider(fGEController.getSelectionProvider());
  }

  @Override
  protected Control getGraphicalControl()
  {
    return fGEController.getViewer();
  }

  @Override
  public void dispose()
  {
    if (fGEController != null)
    {
      fGEController.dispose();
      // Nulling the controller makes a second dispose skip this block.
      fGEController = null;
    }
    
    // Cleared unconditionally, even if another editor's provider is the active one.
    GESelectionProvider.setActiveProvider(null);
    getSite().setSelectionProvider(null);

    super.dispose();
  }

  public void createGraphicalViewer(Composite parent)
  {
    fGEController.createGraphicalViewer(parent);
    getSite().setSelectionProvider(fGEController.getSelectionProvider());
    fHtmlEditor.getSourceEditor().addMissingMemberCompletionListener(new MissingMemberCreatedListener());
  }
  
  public void setModel(IStructuredModel model)
  {
    if(model != null)
    {
      SEModel srcModel = new SEModel(model);
      fGEController.setModel(srcModel);
      listenChangesOnSourceEditor();
      // Requires the viewer from createGraphicalViewer, since the tracker adds a listener to it.
      setUpTracker();
    }
  }
  
  private void setUpTracker()
  {
    XHTMLModelManager modelManager = fGEController.getModelManager();
    // Without a model manager no drop listener is added, so drag-and-drop on the viewer gets no
    // handlers.
    if (modelManager == null)
    {
      return;
    }
    GEView viewer = fGEController.getViewer();
    DnDEventHandlerManager dndHandlerManager = createDnDHandlerManager();
    viewer.addDropTargetEventListener(new DropTargetEventListener(dndHandlerManager));
  }
  
  private DnDEventHandlerManager createDnDHandlerManager()
  {
    return new DnDEventHandlerManager(fHtmlEditor, fGEController);
  }

  public void doSave(IProgressMonitor ipm)
  {
    // Saving is delegated so both pages share the owning editor's save.
    fHtmlEditor.doSave(ipm);
  }

  public void handleSelectionFromSE(ISelection selection)
  {
    fGEController.handleSelectionFromSE(selection);
  }

  public void reload()
  {
    fGEController.reloadContent();
  }
  
  public GEController getController()
  {
    return fGEController;
  }

  public void addKeyBinding(GEKeyListener keyListener)
  {
    // Key listeners go on the SWT control returned by getGraphicalControl, which is the
    // controller's GEView.
    getGraphicalControl().addKeyListener(keyListener);
  }
}
