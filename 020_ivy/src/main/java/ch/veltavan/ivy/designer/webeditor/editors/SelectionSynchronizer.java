/*
 * Keeps the selection of the source editor and the graphical editor of one WebEditor in step. The
 * editor calls init, which takes both editors from the WebEditor, builds one forwarding listener
 * for each side and registers those listeners on each editor's selection provider; it also
 * attaches a mouse tracker to the source text widget. A selection change in the source editor is
 * passed to a SESelectionListener that was built around the graphical editor, and a change in the
 * graphical editor is passed to a GESelectionListener built around the source editor. dispose
 * unregisters the two selection listeners.
 */
package ch.veltavan.ivy.designer.webeditor.editors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GraphicalEditor;
import ch.veltavan.ivy.designer.webeditor.editors.listeners.GESelectionListener;
import ch.veltavan.ivy.designer.webeditor.editors.listeners.SESelectionListener;
import ch.veltavan.ivy.designer.webeditor.editors.se.SourceEditor;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.listeners.SourceEditorMouseTracker;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;

/**
 * Created and used only through the package: init must run before any selection event and before
 * dispose does any work.
 */
public class SelectionSynchronizer {

  private WebEditor fHTMLEditor;
  private GESelectionListener fGraphicalEditorListener;
  private SESelectionListener fSourceEditorListener;
  private SourceEditor fSourceEditor;
  private GraphicalEditor fGraphicalEditor;
  /**
   * Cached so that dispose removes the very instance that was added; providers match listeners by
   * identity, so a fresh instance would stay registered.
   */
  private ISelectionChangedListener fSESelectionChangedListener;
  private ISelectionChangedListener fGESelectionChangedListener;
  
  SelectionSynchronizer() {
  }
  
  void init(WebEditor webEditor) {
    this.fHTMLEditor = webEditor;
    this.fSourceEditor = webEditor.getSourceEditor();
    this.fGraphicalEditor = webEditor.getGraphicalEditor();
    this.fGraphicalEditorListener = new GESelectionListener(fSourceEditor);
    this.fSourceEditorListener = new SESelectionListener(fGraphicalEditor);
    setupListeners();
  }
  
  /**
   * The null checks let dispose run safely when init was never called; both fields are set only by
   * init.
   */
  void dispose() {
    if (fGraphicalEditor != null) {
      removeListenersInGESelectionProvider();  
    }
    if (fSourceEditor != null) {
      removeListenersInSESelectionProvider();  
    }
  }

  private void removeListenersInSESelectionProvider() {
    ISelectionProvider seSelectionProvider = fSourceEditor.getSelectionProvider();
    if (seSelectionProvider != null) {
      // Mirrors addListenerToProvider, which also registers on the post-selection channel for such
      // providers, so both registrations are undone.
      if (seSelectionProvider instanceof IPostSelectionProvider) {
        ((IPostSelectionProvider) seSelectionProvider).removePostSelectionChangedListener(getSESelectionChangedListener());    
      }
      seSelectionProvider.removeSelectionChangedListener(getSESelectionChangedListener());    
    }
  }

  private void removeListenersInGESelectionProvider() {
    ISelectionProvider geSelectionProvider = fGraphicalEditor.getSite().getSelectionProvider();
    if (geSelectionProvider != null) {
      if (geSelectionProvider instanceof IPostSelectionProvider) {
        ((IPostSelectionProvider) geSelectionProvider).removePostSelectionChangedListener(getGESelectionChangedListener());    
      }
      geSelectionProvider.removeSelectionChangedListener(getGESelectionChangedListener());    
    }
  }

  private void setupListeners() {
    setupMouseTracker();
    setupSelectionListener();
  }

  private void setupSelectionListener() {
    addSelectionListenerToSourceEditor();
    addSelectionListenerToGraphicalEditor();
  }

  private void setupMouseTracker() {
    // A single tracker serves as both mouse listener and mouse-move listener on the source text
    // widget, and it also gets the editor's edit domain.
    SourceEditorMouseTracker adapter = new SourceEditorMouseTracker(fHTMLEditor.getSourceEditor(), 
                                                                    fHTMLEditor.getEditDomain());
    StyledText textWidget = fHTMLEditor.getSourceEditor().getTextViewer().getTextWidget();
    textWidget.addMouseListener(adapter);
    textWidget.addMouseMoveListener(adapter);
  }

  private void addSelectionListenerToSourceEditor() {
    ISelectionProvider selectionProvider = fSourceEditor.getSelectionProvider();
    if (selectionProvider != null) {
      addListenerToProvider(selectionProvider, getSESelectionChangedListener());
    }
  }

  private void addSelectionListenerToGraphicalEditor() {
    ISelectionProvider selectionProvider = fGraphicalEditor.getSite().getSelectionProvider();
    if (selectionProvider != null) {
      addListenerToProvider(selectionProvider, getGESelectionChangedListener());
    }
  }

  /**
   * Built lazily and then reused, so adding and removing always use the same object.
   */
  private ISelectionChangedListener getSESelectionChangedListener() {
    if (fSESelectionChangedListener == null) {
      fSESelectionChangedListener = new ISelectionChangedListener() {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
          // The event is ignored while focus is on the graphical editor, because that change most
          // likely came from the other side and would echo back. It is also ignored in SOURCE
          // mode, where no graphical view is shown.
          if(!fHTMLEditor.isDisposed() 
              && !fHTMLEditor.isFocusOnGraphicalEditor() 
              && (fHTMLEditor.getDesignerMode() != EditorMode.SOURCE)) {
            fSourceEditorListener.selectionChanged(event);
          }
        }
      };
    }
    return fSESelectionChangedListener;
  }

  private ISelectionChangedListener getGESelectionChangedListener() {
    if (fGESelectionChangedListener == null) {
      fGESelectionChangedListener = new ISelectionChangedListener() {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
          // There is no mode check here: only focus on the source editor stops forwarding, which
          // keeps a source-driven update from being sent back.
          if(!fHTMLEditor.isDisposed() 
              && !fHTMLEditor.isFocusOnSourceEditor()) {
            fGraphicalEditorListener.selectionChanged(event);
          }
        }
      };
    }
    return fGESelectionChangedListener;
  }

  /**
   * For a post-selection provider the same listener is registered twice, so it may be called for
   * both the immediate and the delayed event of one change; the focus checks above decide whether
   * each call is forwarded.
   */
  private void addListenerToProvider(ISelectionProvider selectionProvider, ISelectionChangedListener listener) {
    if (selectionProvider instanceof IPostSelectionProvider) {
      addPostListener(selectionProvider, listener);
    }
    addListener(selectionProvider, listener);
  }

  private void addPostListener(ISelectionProvider selectionProvider, ISelectionChangedListener listener) {
    ((IPostSelectionProvider) selectionProvider).addPostSelectionChangedListener(listener);
  }

  private void addListener(ISelectionProvider selectionProvider, ISelectionChangedListener listener) {
    selectionProvider.addSelectionChangedListener(listener);
  }
}
