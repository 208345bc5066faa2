/*
 * A JSP designer source editor that adds drop support, DOM change listeners, missing-member quick
 * fix listening and filtered hyperlink handling. The constructor wraps three comment handlers in
 * focus-control proxies, createActions activates them on the editor site before the superclass
 * builds its actions, and createPartControl points them at the text widget once it exists. The
 * structured model comes lazily from an SEController, which addDOMListener also uses to start a
 * document observer. dispose deactivates the handlers, stops the observer, disposes the drop
 * target and releases the model before the superclass disposes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se;

import ch.veltavan.ivy.designer.webeditor.editors.se.actions.OpenFilteredHyperlinkAction;
import ch.veltavan.ivy.designer.webeditor.editors.se.dnd.listeners.SourceEditorDropTargetListener;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.IDOMListener;
import ch.veltavan.ivy.designer.webeditor.editors.se.event.impl.SEDocumentObserver;
import ch.veltavan.ivy.designer.webeditor.editors.se.expression.AlwaysTrueExpression;
import ch.veltavan.ivy.designer.webeditor.editors.se.handler.FocusControlHandlerProxy;
import ch.veltavan.ivy.designer.webeditor.editors.se.hyperlinkdetector.FilteredHyperlinkDetector;
import ch.veltavan.ivy.designer.webeditor.editors.se.quickfix.IMissingMemberCreatedListener;
import ch.veltavan.ivy.designer.webeditor.editors.se.quickfix.MissingMemberCompletionListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jst.pagedesigner.editors.DesignerStructuredTextEditorJSP;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.SSEUIMessages;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.handlers.AddBlockCommentHandler;
import org.eclipse.wst.sse.ui.internal.handlers.RemoveBlockCommentHandler;
import org.eclipse.wst.sse.ui.internal.handlers.ToggleLineCommentHandler;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.xml.ui.internal.provisional.IDOMSourceEditingTextTools;
import org.w3c.dom.Document;

public class SourceEditor extends DesignerStructuredTextEditorJSP
{
  private SEController seController;
  private DropTarget dropTarget;
  private SourceEditorDropTargetListener dropTargetListener;
  private final String instanceId;
  private SEDocumentObserver domObserver;
  /**
   * Created with the editor but started only in createPartControl, once the source viewer exists.
   */
  private final MissingMemberCompletionListener missingMemberCompletionListener = new MissingMemberCompletionListener();

  /**
   * Filled by overrideHandlers and emptied by deactivateHandlers; the activations are kept so they
   * can be deactivated on dispose.
   */
  private final List<IHandlerActivation> handlerActivations = new ArrayList<IHandlerActivation>();
  private final FocusControlHandlerProxy toggleCommentHandler;
  private final FocusControlHandlerProxy addBlockCommentHandler;
  private final FocusControlHandlerProxy removeBlockCommentHandler;

  public SourceEditor(String instanceId)
  {
    super();
    this.instanceId = instanceId;
    this.seController = new SEController(this);
    // The focus control is null here because the text widget does not exist yet;
    // updateFocusControlForHandlers sets it after the part control is built.
    toggleCommentHandler = new FocusControlHandlerProxy(null, new ToggleLineCommentHandler());
    addBlockCommentHandler = new FocusControlHandlerProxy(null, new AddBlockCommentHandler());
    removeBlockCommentHandler = new FocusControlHandlerProxy(null, new RemoveBlockCommentHandler());
  }
  
  @Override
  public void createPartControl(Composite parent)
  {
    super.createPartControl(parent);
    // Must follow super.createPartControl, because the text widget exists only from then on.
    updateFocusControlForHandlers();
    missingMemberCompletionListener.start((SourceViewer) getSourceViewer());
  }
  
  protected StructuredTextViewer createStructedTextViewer(Composite parent, IVerticalRuler verticalRuler,
          int styles)
  {
    // Builds the viewer as a SourceEditorViewer, so any hyperlink detectors later set on it are
    // reversed and wrapped.
    return new SourceEditorViewer(parent, verticalRuler, getOverviewRuler(), isOverviewRulerVisible(), styles);
  }
  
  private void updateFocusControlForHandlers()
  {
    StyledText textWidget = getTextViewer().getTextWidget();
    toggleCommentHandler.setFocusControl(textWidget);
    addBlockCommentHandler.setFocusControl(textWidget);
    removeBlockCommentHandler.setFocusControl(textWidget);
  }

  @Override
  protected void createActions()
  {
    // The proxied comment handlers are activated before super.createActions runs.
    overrideHandlers();
    super.createActions();

    OpenFilteredHyperlinkAction action = new OpenFilteredHyperlinkAction(SSEUIMessages.getResourceBundle(),
            "OpenFileFromSource_", this, getSourceViewer());
    // Binding this command id lets the open-file command run the filtered action.
    action.setActionDefinitionId("org.eclipse.wst.sse.ui.open.file.from.source");
    setAction("OpenFileFromSource", action);
  }
  
  public void deactivateHandlers()
  {
    IHandlerService handlerService = getSite().getService(IHandlerService.class);
    // Without a handler service nothing is deactivated and the list keeps its entries.
    if (handlerService == null)
    {
      return;
    }
    for (IHandlerActivation handlerActivation : handlerActivations)
    {
      handlerService.deactivateHandler(handlerActivation);
    }
    handlerActivations.clear();
  }
  
  public void overrideHandlers()
  {
    final IHandlerService handlerService;
    handlerService = getSite().getService(IHandlerService.class);
    // One expression object is shared by all three activations.
    AlwaysTrueExpression alwaysTrueExpression = new AlwaysTrueExpression();
    // Each call appends, so calling overrideHandlers twice without deactivateHandlers activates
    // the handlers again and keeps both sets of activations.
    handlerActivations.add(handlerService.activateHandler("org.eclipse.wst.sse.ui.toggle.comment", toggleCommentHandler, alwaysTrueExpression));
    handlerActivations.add(handlerService.activateHandler("org.eclipse.wst.sse.ui.add.block.comment", addBlockCommentHandler, alwaysTrueExpression));
    handlerActivations.add(handlerService.activateHandler("org.eclipse.wst.sse.ui.remove.block.comment", removeBlockCommentHandler, alwaysTrueExpression));
  }
  
  protected void initializeDragAndDrop(ISourceViewer iSourceViewer)
  {
    // The drop target accepts copy and move on the text widget; which transfer types it takes
    // comes from the listener.
    int operations = DND.DROP_COPY | DND.DROP_MOVE;
    dropTarget = new DropTarget(iSourceViewer.getTextWidget(), operations);
    dropTargetListener = new SourceEditorDropTargetListener(this);
    dropTarget.setTransfer(dropTargetListener.getTransfers());
    dropTarget.addDropListener(dropTargetListener);
  }

  public IStructuredModel getSourceEditorModel()
  {
    return seController.getModel();
  }

  /**
   * The listener hears the DOM changes of the structured model; the observer starts with the first
   * listener and stops on dispose.
   */
  public void addDOMListener(IDOMListener listener)
  {
    // The observer is created on the first listener from the lazily fetched model, then reused for
    // later listeners.
    if (domObserver == null)
    {
      domObserver = new SEDocumentObserver(getSourceEditorModel());
    }
    domObserver.addListener(listener);
  }

  /**
   * The listener hears when a quick fix proposal of this editor has created a missing member.
   */
  public void addMissingMemberCompletionListener(IMissingMemberCreatedListener listener)
  {
    missingMemberCompletionListener.addMissingMemberCompletionListener(listener);
  }

  @Override
  public void dispose()
  {
    // Runs before super.dispose, while getSite still gives the site whose handler service holds
    // the activations.
    deactivateHandlers();
    if (domObserver != null)
    {
      domObserver.stop();
      domObserver = null;
    }
    if (dropTargetListener != null)
    {
      dropTargetListener = null;
    }
    if (dropTarget != null)
    {
      // Only the drop target widget needs disposing; the listener reference is just dropped above.
      dropTarget.dispose();
      dropTarget = null;
    }
    if (seController != null)
    {
      // seController is null from here on, so getSourceEditorModel must not be called after
      // dispose.
      seController.dispose();
      seController = null;
    }

    super.dispose();
  }
  
  public IDocument getDocument()
  {
    // Both document getters go through the text tools adapter and return null when it is absent;
    // getDOMDocument additionally needs the DOM variant of the tools.
    ISourceEditingTextTools st = this.getAdapter(ISourceEditingTextTools.class);
    if (st != null)
    {
      return st.getDocument();
    }
    return null;
  }

  public Document getDOMDocument()
  {
    Object st = this.getAdapter(ISourceEditingTextTools.class);
    if (st instanceof IDOMSourceEditingTextTools)
    {
      return ((IDOMSourceEditingTextTools)st).getDOMDocument();
    }
    return null;
  }

  public String getInstanceId()
  {
    return instanceId;
  }
  
  /**
   * Signal the start of a sequence of changes to the document.
   */
  public void beginCompoundChange()
  {
    // Background update starts before the compound change and ends after it, so the two nest;
    // every beginCompoundChange needs a matching endCompoundChange.
    getTextViewer().beginBackgroundUpdate();
    getTextViewer().getUndoManager().beginCompoundChange();
  }

  /**
   * Signal the end of a sequence of changes to the document.
   */
  public void endCompoundChange()
  {
    getTextViewer().getUndoManager().endCompoundChange();
    getTextViewer().endBackgroundUpdate();    
  }
  
  /**
   * Text viewer that passes hyperlink detectors through FilteredHyperlinkDetector.wrap before the
   * standard viewer receives them.
   */
  private class SourceEditorViewer extends StructuredTextViewer
  {
    
    public SourceEditorViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
            boolean showAnnotationsOverview, int styles)
    {
      super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
    }    

    @Override
    public void setHyperlinkDetectors(IHyperlinkDetector[] hyperlinkDetectors, int eventStateMask)
    {
      if (hyperlinkDetectors != null)
      {
        // Reversal changes the caller's array in place: detectors [A, B, C] are handed to wrap as
        // [C, B, A]. A null array reaches the superclass unwrapped.
        ArrayUtils.reverse(hyperlinkDetectors);
        super.setHyperlinkDetectors(FilteredHyperlinkDetector.wrap(hyperlinkDetectors), eventStateMask);
      }
      else
      {
        super.setHyperlinkDetectors(hyperlinkDetectors, eventStateMask);
      }
    }
  }
}
