/*
 * Builds an embeddable IvyScript code editor on a JFace SourceViewer, whose layout, rulers and
 * viewer come from an editor style and whose text is checked by a background validation job. The
 * constructor creates the widgets and wires focus, drop and key handling, then configures the
 * viewer from the script model and sets up the job. Each validation run clears the shared
 * annotation model, validates the whole document text and adds one annotation per message, which
 * the ruler, overview ruler and painter then show. The editor observes the script model, and each
 * model change pushes the new types, context and variables into the validator and viewer
 * configuration before validating again. Subclasses supply the document with its partitioner, the
 * viewer configuration and the matching validator.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.anything.Anything;
import ch.veltavan.api.API;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransfer;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransferDataUtils;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.AnnotationMarkerAccess;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.ValidationAnnotation;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyScriptSourceViewerConfiguration;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper.ScriptEditorKeyVerifier;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting.IvyScriptSyntaxColoring;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.CommandState;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.validator.IIvyScriptValidator;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.validation.ValidationPreferences;
import ch.veltavan.validation.IValidator;
import ch.veltavan.validation.Severity;
import ch.veltavan.validation.ValidationMessage;
import ch.veltavan.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationBarHoverManager;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Base class for the script editor; its subclasses decide how the document is partitioned and how
 * text is configured and validated, while this class owns widgets, annotations and the validation
 * job.
 */
public abstract class IvyScriptEditor implements Observer, IIvyScriptEditor
{

  protected static final Logger LOGGER = Logger.getClassLogger(IvyScriptEditor.class);

  public static final String FOCUS_ID = "ch.veltavan.ivy.gui.ivyScriptEditor";

  /**
   * Colors shared by the syntax coloring, rulers and hyperlink presenter; they are disposed
   * together with the editor.
   */
  protected SharedTextColors fSharedTextColor = new SharedTextColors();
  protected IvyScriptSyntaxColoring fSyntaxColoring = new IvyScriptSyntaxColoring(fSharedTextColor);
  /**
   * Single annotation model feeding the left ruler column, the overview ruler and the painter, so
   * one validation run updates all three at once.
   */
  protected AnnotationModel fAnnotationModel = new AnnotationModel();
  protected AnnotationMarkerAccess fAnnotationAccess = new AnnotationMarkerAccess();

  protected final SourceViewer fSourceViewer;
  protected Document fDocument;
  /**
   * Never read or written by the code here.
   */
  protected Document fOldDocument;
  protected IvyScriptSourceViewerConfiguration fIvyScriptSourceViewConfig;
  protected IValidator fValidator;
  /**
   * Background job that runs runValidation; created lazily by scheduleValidation if it is still
   * null.
   */
  protected Job fValidationJob;
  protected ISelection fSelection;
  protected final Composite fParent;
  protected IUndoManager fUndoManager;
  protected final IIvyScriptEditorStyle fEditorStyle;
  private boolean fOpenModalDialog;
  private KeyListener fKeyListener;
  protected final IIvyScriptEditorModus fIvyScriptEditorModus;
  protected final IIvyScriptEditorModel fScriptModel;
  /**
   * Live list handed to the viewer configuration, so the configuration and
   * getMethodsParameterTabHoppers share the same instance.
   */
  protected List<MethodsParameterTabHopper> fMethodsParameterTabHoppers = new ArrayList<>();
  private final Composite fEditorToolbarArea;
  /**
   * Kept in step by the focus listener installed in the constructor.
   */
  protected boolean fHasFocus = false;
  private final ContentAssistantCompletionListener fContentAssistantCompletionListener =
          new ContentAssistantCompletionListener();
  /**
   * Set from outside through setInsideModalDialog; it is kept apart from fOpenModalDialog, which
   * goes through the IIvyScriptEditor interface.
   */
  private boolean fInsideModalDialog;
  private final IvyScriptEditorActions fIvyScriptEditorActions;
  protected ToolBar browsersToolBar;
  /**
   * Static cache of the last derived text font, shared by all editors, so that getDefaultTextFont
   * can reuse it or dispose it when the code font size changes.
   */
  private static Font defaultTextFont;
  private final IWorkbenchPartSite partSite;
  private final List<IIvyScriptBrowserActionProvider> browserActionProviders;
  /**
   * One action per browser action provider, built once in the constructor and reused for the
   * toolbar and the editor actions.
   */
  private final List<IAction> browserActions;

  protected IvyScriptEditor(Composite parent, 
                            IWorkbenchPartSite partSite,
                            IIvyScriptEditorModel scriptModel, 
                            IIvyScriptEditorStyle editorstyle, 
                            IIvyScriptEditorModus modus,
                            List<IIvyScriptBrowserActionProvider> browserActionProviders)
  {
    // Only parent is checked here; the style and modus are dereferenced straight away, so a null
    // for either fails in the lines below.
    API.checkParameterNotNull(parent, "parent");

    fEditorStyle = editorstyle;
    fIvyScriptEditorModus = modus;

    fParent = parent;
    this.partSite = partSite;
    this.browserActionProviders = browserActionProviders;
    // The toolbar area is the outermost composite and the editor area is created inside it;
    // getControl and setLayoutData work on this outer area.
    fEditorToolbarArea = fEditorStyle.createEditorToolbarArea(parent);
    Composite editorArea = fEditorStyle.createEditorArea(fEditorToolbarArea);

    IVerticalRuler leftRuler = fEditorStyle.createLeftRuler(fAnnotationModel, fSharedTextColor);
    // Both rulers must exist before the style builds the source viewer, because they are passed to
    // it.
    OverviewRuler overviewRuler = createOverviewRuler();

    fSourceViewer = fEditorStyle.createSourceViewer(editorArea, leftRuler, overviewRuler);

    // getShell reads fParent, so this call must follow the assignment of fParent.
    browserActions = toBrowsereActions(browserActionProviders);
    
    // Needs fSourceViewer; addAnnotationPainter returns early while the viewer is still null.
    addAnnotationPainter();
    // Runs a subclass override from within this constructor, before the subclass's own field
    // initializers have run.
    createDocumentWithPartitioner();
    fSourceViewer.getTextWidget().setFont(getDefaultCodeFont());
    fSourceViewer.getTextWidget().addFocusListener(new FocusListener()
    {
      @Override
      public void focusGained(FocusEvent e)
      {
        fHasFocus = true;
        refreshCommandContributionItems();
      }

      @Override
      public void focusLost(FocusEvent e)
      {
        fHasFocus = false;
        // Leaving the editor validates at once, without delay.
        IvyScriptEditor.this.scheduleValidation(0);
      }
    });
    // Accepts copied or moved drags of AnythingTransfer data; CmsDropListener turns a dropped
    // content object into a script expression.
    DropTarget dropTarget = new DropTarget(fSourceViewer.getTextWidget(), DND.DROP_COPY | DND.DROP_MOVE);
    dropTarget.setTransfer(new Transfer[] { AnythingTransfer.getInstance() });
    dropTarget.addDropListener(new CmsDropListener());

    if (fIvyScriptEditorModus.isExpression())
    {
      withTabTraverser();
    }

    // A null model is replaced by a default IvyScriptEditorModel, so fScriptModel is never null
    // after construction.
    if (scriptModel == null)
    {
      scriptModel = new IvyScriptEditorModel();
    }
    fScriptModel = scriptModel;
    fScriptModel.addObserver(this);
    // Must be created before initializeEditor, which calls initialize on these actions.
    fIvyScriptEditorActions = new IvyScriptEditorActions(partSite, this);

    // Disposing the parent also cancels validation, stops observing the model and releases the
    // colors and editor actions.
    parent.addListener(SWT.Dispose, event -> {
      dispose();
      fIvyScriptEditorActions.dispose();
    });

    initializeEditor();
    initValidation();
  }
  
  public static Font getDefaultCodeFont()
  {
    // Looks the font up in the JFace font registry under the Java editor text font key.
    return JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont");
  }
  
  /**
   * Returns a font in the workbench default face but at the code font's height. If the default
   * font already has that height it is used as is; otherwise the cached derived font is reused
   * when its height still matches, or disposed and rebuilt. Example: code font 10 pt, default font
   * 9 pt, no cache yet gives a new default-face font at 10 pt, stored in defaultTextFont. It must
   * run on the UI thread, because Display.getCurrent() is null on other threads.
   */
  public static Font getDefaultTextFont()
  {
    Font codeFont = getDefaultCodeFont();
    Font textFont = JFaceResources.getDefaultFont();
    int codeFontSize = fontSize(codeFont);
    if (codeFontSize == fontSize(textFont))
    {
      return textFont;
    }
    else if (defaultTextFont != null)
    {
      if (codeFontSize == fontSize(defaultTextFont))
      {
        return defaultTextFont;
      }
      defaultTextFont.dispose();
    }
    
    FontDescriptor defaultFontDescr = JFaceResources.getDefaultFontDescriptor();
    defaultFontDescr = defaultFontDescr.setHeight(codeFontSize);
    defaultTextFont = defaultFontDescr.createFont(Display.getCurrent());
    return defaultTextFont;
  }
  
  private static int fontSize(Font font)
  {
    // Compares fonts by the height in points of their first FontData entry only.
    return font.getFontData()[0].getHeight();
  }

  /**
   * In expression mode, setting doit on a Tab traversal makes Tab move the focus to the next
   * control instead of inserting a tab character.
   */
  public void withTabTraverser()
  {
    fSourceViewer.getTextWidget().addTraverseListener(new TraverseListener(){
      @Override
      public void keyTraversed(TraverseEvent e)
      {
        if (e.keyCode == SWT.TAB)
        {
          e.doit = true;          
        }
      }});    
  }
  
  public List<IIvyScriptBrowserActionProvider> getBrowserActionProviders()
  {
    return browserActionProviders;
  }

  /**
   * Runs from the parent's dispose listener and reverses what the constructor registered: the
   * pending job, the model observer, the colors and the completion listener.
   */
  private void dispose()
  {
    if (fValidationJob != null)
    {
      fValidationJob.cancel();
    }
    fScriptModel.deleteObserver(this);
    fSharedTextColor.dispose();
    removeContentAssistantCompletionListener();
  }

  /**
   * Builds the viewer configuration from the project if the model has one, and from the bare
   * engine otherwise. unconfigure comes before configure so a viewer that already has a
   * configuration can take the new one. The undo manager comes from that configuration and is
   * connected to the viewer before the toolbar, key handling and hyperlink presenter are
   * installed.
   */
  private void initializeEditor()
  {
    assert fScriptModel != null : "Model must have been set before a call to this method";

    if (fScriptModel.getIvyProject() != null)
    {
      fIvyScriptSourceViewConfig =
              createSourceViewerConfiguration(fSharedTextColor, fSyntaxColoring, fScriptModel.getIvyProject(),
                      fScriptModel.getVariables(), fMethodsParameterTabHoppers);
    }
    else
    {
      fIvyScriptSourceViewConfig =
              createSourceViewerConfiguration(fSharedTextColor, fSyntaxColoring, fScriptModel.getEngine(),
                      fScriptModel.getVariables(), fMethodsParameterTabHoppers);
    }

    fSourceViewer.unconfigure();
    fSourceViewer.configure(fIvyScriptSourceViewConfig);
    fUndoManager = fIvyScriptSourceViewConfig.getUndoManager(fSourceViewer);
    fUndoManager.connect(fSourceViewer);
    // Receives the browser actions before createToolbar adds the same actions as buttons.
    fIvyScriptEditorActions.initialize(browserActions);
    createToolbar();
    addKeyListener();
    ScriptEditorKeyVerifier.installOn(this);
    addContentAssistantCompletionListener();
    MultipleHyperlinkPresenter fHyperlinkPresenter = new MultipleHyperlinkPresenter(fSharedTextColor.getHyperlinkUnderliningColor().getRGB());
    fHyperlinkPresenter.install(fSourceViewer);
  }

  private void addContentAssistantCompletionListener()
  {
    fSourceViewer.getContentAssistantFacade().addCompletionListener(fContentAssistantCompletionListener);
  }

  private void removeContentAssistantCompletionListener()
  {
    fSourceViewer.getContentAssistantFacade().removeCompletionListener(fContentAssistantCompletionListener);
  }
  
  /**
   * Handles drops of content management objects: only string content objects or images are
   * accepted, and their reference is inserted as an expression at the caret.
   */
  private final class CmsDropListener extends DropTargetAdapter
  {

    @Override
    public void drop(DropTargetEvent event)
    {
      // Silently ignores drops of any other transfer type or of data that is not an Anything.
      if (!AnythingTransfer.getInstance().isSupportedType(event.currentDataType))
      {
        return;
      }
      if (!(event.data instanceof Anything))
      {
        return;
      }
      drop((Anything)event.data);
    }
    
    private void drop(Anything dragData)
    {
      Anything transferedData = AnythingTransferDataUtils.getFirstElementFromTransfer(dragData);
      Anything cmsDataType = AnythingTransferDataUtils.getCmsDataType(transferedData);
      // The data type text must name a ContentObjectType constant, since Enum.valueOf accepts
      // nothing else.
      ContentObjectType storeType = ContentObjectType.valueOf(cmsDataType.asString(null));
      Anything cmsDataIsImage = AnythingTransferDataUtils.getCmsDataIsImage(transferedData);
      boolean isImage = Boolean.valueOf(cmsDataIsImage.asString(null));
      boolean isSupportedType = storeType == ContentObjectType.STRING || isImage;
      if (!isSupportedType)
      {
        return;
      }

      String cmUri = AnythingTransferDataUtils.getCmsDataRef(transferedData).asString(null);
      // A drop without a reference inserts nothing.
      if (StringUtils.isEmpty(cmUri))
      {
        return;
      }
      
      int cursorPosition = fSourceViewer.getTextWidget().getCaretOffset();
      try
      {
        // Replacing zero characters at the caret inserts the statement without overwriting any
        // text; focus then goes back to the text widget.
        getDocument().replace(cursorPosition, 0, 
                getDroppableCmsStatement(cmUri, isImage));
        fSourceViewer.getTextWidget().setFocus();
      }
      catch (BadLocationException ex)
      {
        LOGGER.warn("Failed to drop CMS expression into script editor.", ex);
      }          
    }
    
  }

  /**
   * Wraps the dropped reference in a cms lookup call; for example the reference /Labels/Title
   * becomes ivy.cms.co("/Labels/Title").
   */
  protected String getDroppableCmsStatement(String droppedCmsUri, boolean isImage)
  {
    return new StringBuilder("ivy.cms.co(\"")
      .append(droppedCmsUri).append("\")")
    .toString();
  }
  
  /**
   * Tracks whether a content assist session is open: the flag is true from session start until
   * session end, and isContentAssistantPopUpVisible reads it.
   */
  private static class ContentAssistantCompletionListener implements ICompletionListener
  {
    private boolean completerPopUpActive = false;

    @Override
    public void assistSessionStarted(ContentAssistEvent event)
    {
      completerPopUpActive = true;
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event)
    {
      completerPopUpActive = false;
    }

    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
    {
    }

    public boolean isCodeCompleterPopUpActive()
    {
      return completerPopUpActive;
    }
  }

  static IHandlerService getHandlerService()
  {
    return PlatformUI.getWorkbench().getService(IHandlerService.class);
  }

  public void setInsideModalDialog(boolean insideModalDialog)
  {
    fInsideModalDialog = insideModalDialog;
  }

  public boolean isInsideModalDialog()
  {
    return fInsideModalDialog;
  }

  /**
   * Adds one toolbar button per browser action, in provider order, and places the toolbar in the
   * outer toolbar area with zero margins and spacing.
   */
  private void createToolbar()
  {
    ToolBarManager manager = new ToolBarManager(fEditorStyle.getToolbarstyle());
    for (IAction action : browserActions)
    {
      manager.add(action);
    }
    browsersToolBar = manager.createControl(fEditorToolbarArea);
    
    GridData gridData1 = new GridData();
    gridData1.horizontalAlignment = SWT.TOP;
    gridData1.verticalAlignment = SWT.LEFT;

    GridLayout gridLayout1 = new GridLayout();
    gridLayout1.marginWidth = 0;
    gridLayout1.marginHeight = 0;
    gridLayout1.verticalSpacing = 0;
    gridLayout1.horizontalSpacing = 0;
    browsersToolBar.setLayout(gridLayout1);
    browsersToolBar.setLayoutData(gridData1);
  }

  public IIvyProject getIvyProject()
  {
    return fScriptModel.getIvyProject();
  }

  /**
   * Used when the model has a project; the overload below is used when it only has an engine.
   */
  protected abstract IvyScriptSourceViewerConfiguration createSourceViewerConfiguration(
          SharedTextColors sharedTextColor, IvyScriptSyntaxColoring syntaxColoring, IIvyProject ivyProject,
          List<IVariable> variables, List<MethodsParameterTabHopper> methodsParameterTabHoppers);

  protected abstract IvyScriptSourceViewerConfiguration createSourceViewerConfiguration(
          SharedTextColors sharedTextColor, IvyScriptSyntaxColoring syntaxColoring, IIvyScriptEngine engine,
          List<IVariable> variables, List<MethodsParameterTabHopper> methodsParameterTabHoppers);

  protected void addKeyListener()
  {
    // Removes the old listener first so that repeated calls leave exactly one editor key listener
    // on the widget.
    if (fKeyListener != null)
    {
      fSourceViewer.getTextWidget().removeKeyListener(fKeyListener);
    }

    fKeyListener = createKeyListener();

    fSourceViewer.getTextWidget().addKeyListener(fKeyListener);
  }

  private KeyListener createKeyListener()
  {
    KeyListener keyListener = new KeyListener()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // The state mask is compared for equality, so these shortcuts match only Ctrl alone, not
        // Ctrl combined with other modifiers.
        if ((e.stateMask == (SWT.CTRL)) && (e.keyCode == '1'))
        {
          // Ctrl+1 triggers no action here
        }
        else if ((e.stateMask == (SWT.CTRL)) && (e.keyCode == ' '))
        {
          // Ctrl+Space opens the content assist proposals.
          fSourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
        }
        else if ((e.keyCode == SWT.F2))
        {
          // F2 opens the editor in a dialog whatever modifiers are held.
          fIvyScriptEditorActions.openEditorInDialogAction.run();
        }

      }

      @Override
      public void keyReleased(KeyEvent e)
      {
      }
    };
    return keyListener;
  }

  protected abstract void createDocumentWithPartitioner();

  /**
   * Adds a 16 pixel column at index 0, the leftmost position, showing error and warning
   * annotations, and installs a hover manager that pops up AnnotationHover text in a
   * DefaultInformationControl.
   */
  protected void addAnnotationColumn(final CompositeRuler leftRuler)
  {
    AnnotationRulerColumn annotationRuler = new AnnotationRulerColumn(fAnnotationModel, 16, fAnnotationAccess);
    annotationRuler.addAnnotationType("error.type"); //$NON-NLS-1$
    annotationRuler.addAnnotationType("warning.type"); //$NON-NLS-1$
    leftRuler.addDecorator(0, annotationRuler);
    AnnotationBarHoverManager fAnnotationHoverManager =
            new AnnotationBarHoverManager(leftRuler, fSourceViewer, new AnnotationHover(),
                    new AnnotationInformationControlCreator());
    fAnnotationHoverManager.install(annotationRuler.getControl());
  }

  /**
   * Shows errors and warnings on one layer, also in the ruler header, using the colors from the
   * validation preferences for each severity.
   */
  protected OverviewRuler createOverviewRuler()
  {
    OverviewRuler overviewRuler = new OverviewRuler(fAnnotationAccess, 0, fSharedTextColor);
    overviewRuler.setModel(fAnnotationModel);
    overviewRuler.addAnnotationType("error.type"); //$NON-NLS-1$
    overviewRuler.addAnnotationType("warning.type"); //$NON-NLS-1$
    overviewRuler.addHeaderAnnotationType("error.type"); //$NON-NLS-1$
    overviewRuler.addHeaderAnnotationType("warning.type"); //$NON-NLS-1$
    overviewRuler.setAnnotationTypeLayer("error.type", 3); //$NON-NLS-1$
    overviewRuler.setAnnotationTypeLayer("warning.type", 3); //$NON-NLS-1$
    overviewRuler.setAnnotationTypeColor("error.type", ValidationPreferences.colorFor(Severity.ERROR));
    overviewRuler.setAnnotationTypeColor("warning.type", ValidationPreferences.colorFor(Severity.WARNING));
    return overviewRuler;
  }

  /**
   * Draws error and warning annotations in the text itself, in the same severity colors as the
   * overview ruler.
   */
  protected void addAnnotationPainter()
  {
    if (fSourceViewer == null || fAnnotationAccess == null)
    {
      return;
    }
    AnnotationPainter ap = new AnnotationPainter(fSourceViewer, fAnnotationAccess);
    ap.addAnnotationType("error.type"); //$NON-NLS-1$
    ap.setAnnotationTypeColor("error.type", ValidationPreferences.colorFor(Severity.ERROR)); //$NON-NLS-1$
    ap.addAnnotationType("warning.type"); //$NON-NLS-1$
    ap.setAnnotationTypeColor("warning.type", ValidationPreferences.colorFor(Severity.WARNING)); //$NON-NLS-1$
    fSourceViewer.addPainter(ap);
  }

  public void startValidation()
  {
    scheduleValidation(0);
  }

  protected void initValidation()
  {
    // The job only delegates to runValidation; as a system job with interactive priority it runs
    // without progress UI.
    fValidationJob = new Job("validate ivyScript")
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        return runValidation(monitor);
      }
    };
    fValidationJob.setSystem(true);
    fValidationJob.setUser(false);
    fValidationJob.setPriority(Job.INTERACTIVE);
  }

  /**
   * Creates the validator on first use and then keeps it; a null result is not cached, so creation
   * is tried again on the next call.
   */
  public IValidator getValidator()
  {
    if (fValidator == null)
    {
      fValidator = createValidator();
    }
    return fValidator;
  }

  /**
   * Runs on the job's worker thread. Annotations are cleared first, so empty or whitespace-only
   * text ends with no markers. Cancellation is checked before and after validating, so a run
   * cancelled by a newer schedule adds no annotations for outdated text.
   */
  private IStatus runValidation(IProgressMonitor monitor)
  {
    if (monitor.isCanceled())
    {
      return Status.CANCEL_STATUS;
    }

    fAnnotationModel.removeAllAnnotations();
    String expression = fDocument.get();
    if (expression == null || expression.trim().length() <= 0)
    {
      return Status.OK_STATUS;
    }
    ValidationResult result = validateExpression(expression);
    if (monitor.isCanceled())
    {
      return Status.CANCEL_STATUS;
    }
    if (!result.isSuccess())
    {
      addAnnotations(result);
    }

    return Status.OK_STATUS;
  }

  /**
   * Without a validator every expression counts as valid.
   */
  private ValidationResult validateExpression(String expression)
  {
    ValidationResult result;
    IValidator validator = getValidator();
    if (validator != null)
    {
      result = validator.validateValue(expression);
    }
    else
    {
      result = ValidationResult.SUCCESS;
    }
    return result;
  }

  /**
   * Each message becomes one annotation at the message's own position; afterwards the
   * configuration gets the updated model.
   */
  private void addAnnotations(ValidationResult result)
  {
    for (ValidationMessage message : result.messages())
    {
      ValidationAnnotation annotation = new ValidationAnnotation(message);
      fAnnotationModel.addAnnotation(annotation, annotation.getPosition());
    }
    fIvyScriptSourceViewConfig.updateAnnotationModel(fAnnotationModel);
  }

  /**
   * Builds the validator on the UI thread through syncExec, because getValidator may be reached
   * from the validation job; the one-element array lets the runnable hand back its result.
   */
  protected IValidator createValidator()
  {
    final IValidator[] ivyScriptValidator = new IValidator[1];

    Display.getDefault().syncExec(new Runnable()
    {
      @Override
      public void run()
      {
        ivyScriptValidator[0] = createMatchingValidator(fScriptModel.getEngine(), fScriptModel.getContext(), fScriptModel.getRequiredReturnType());
      }
    });    
    return ivyScriptValidator[0];
  }

  public abstract IValidator createMatchingValidator(IIvyScriptEngine engine, IIvyScriptContext scriptContext, IIvyClass<?> requiredReturnType);

  /**
   * A zero or negative delay cancels any pending or running validation first, so the new run
   * starts from the current text.
   */
  protected void scheduleValidation(long delay)
  {
    if (fValidationJob == null)
    {
      initValidation();
    }
    if (delay <= 0)
    {
      fValidationJob.cancel();
    }
    fValidationJob.schedule(delay);
  }

  @Override
  public Point getSelectionRange()
  {
    // The x value of the returned point is the offset and y is the length.
    Point selectionRange = fSourceViewer.getTextWidget().getSelectionRange();
    int caretOffset = fSourceViewer.getTextWidget().getCaretOffset();
    // A (0,0) range is turned into the caret position with zero length; for example, caret at 12
    // gives (12,0).
    if (selectionRange.x == 0 && selectionRange.y == 0)
    {
      return new Point(caretOffset, 0);
    }
    return selectionRange;
  }

  @Override
  public void setSelectedRange(int offset, int length)
  {
    fSourceViewer.setSelectedRange(offset, length);
  }

  @Override
  public String getSelectedText()
  {
    // Returns an empty string if the viewer's selection is not a text selection.
    ISelection selection = this.getSourceViewer().getSelection();
    if (selection instanceof ITextSelection)
    {
      return((ITextSelection)selection).getText();
    }
    return "";
  }

  @Override
  public void setCaretPosition(int pos)
  {
    fSourceViewer.getTextWidget().setSelection(pos);
  }

  public void setEnabled(boolean enabled)
  {
    getControl().setEnabled(enabled);
  }

  /**
   * Focuses both the text widget and the viewer control.
   */
  public void setFocus()
  {
    fSourceViewer.getTextWidget().setFocus();
    fSourceViewer.getControl().setFocus();
  }

  public SharedTextColors getSharedTextColor()
  {
    return fSharedTextColor;
  }

  @Override
  public Document getDocument()
  {
    return fDocument;
  }

  @Override
  public IIvyScriptEditorModel getScriptModel()
  {
    return fScriptModel;
  }

  public IvyScriptSourceViewerConfiguration getIvyScriptSourceViewConfig()
  {
    return fIvyScriptSourceViewConfig;
  }

  public SourceViewer getSourceViewer()
  {
    return fSourceViewer;
  }

  public String getText()
  {
    return fDocument.get();
  }

  public void setText(String text)
  {
    // Setting unchanged text is skipped, which keeps the undo history and avoids a needless
    // validation.
    if (!getText().equals(text))
    {
      fDocument.set(text);
      // Clearing the undo history stops undo from going back past text that was set from code.
      fUndoManager.reset();
      scheduleValidation(0);
    }
  }

  public IIvyScriptEditorStyle getEditorStyle()
  {
    return fEditorStyle;
  }

  @Override
  public Shell getShell()
  {
    return fParent.getShell();
  }

  public IUndoManager getUndoManager()
  {
    return fUndoManager;
  }

  public void setLayoutData(Object data)
  {
    fEditorToolbarArea.setLayoutData(data);
  }

  public Composite getControl()
  {
    return fEditorToolbarArea;
  }

  public Control getSourceViewerControl()
  {
    return fSourceViewer.getControl();
  }

  public IvyScriptSyntaxColoring getSyntaxColoring()
  {
    return fSyntaxColoring;
  }

  public List<MethodsParameterTabHopper> getMethodsParameterTabHoppers()
  {
    return fMethodsParameterTabHoppers;
  }

  @Override
  public IIvyScriptEditorModus getIvyScriptEditorModus()
  {
    return fIvyScriptEditorModus;
  }

  @Override
  public void setOpenModalDialog(boolean isOpenModalDialog)
  {
    this.fOpenModalDialog = isOpenModalDialog;
  }

  @Override
  public boolean isOpenModalDialog()
  {
    return fOpenModalDialog;
  }

  public boolean isContentAssistantPopUpVisible()
  {
    return fContentAssistantCompletionListener.isCodeCompleterPopUpActive();
  }

  protected class AnnotationInformationControlCreator implements IInformationControlCreator
  {
    @Override
    public IInformationControl createInformationControl(Shell shell)
    {
      return new DefaultInformationControl(shell);
    }
  }

  /**
   * Builds hover text for the annotation column from the validation annotations.
   */
  protected class AnnotationHover implements IAnnotationHover, ITextHover
  {
    /**
     * Ignores the line number and joins the texts of all validation annotations in the model, each
     * prefixed with a space and separated by newlines with none at the end; messages A and B give
     * " A\n B".
     */
    @Override
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber)
    {
      Iterator<?> ite = fAnnotationModel.getAnnotationIterator();
      ArrayList<String> all = new ArrayList<>();
      while (ite.hasNext())
      {
        Annotation a = (Annotation)ite.next();
        if (a instanceof ValidationAnnotation)
        {
          all.add(((ValidationAnnotation)a).getText());
        }
      }
      StringBuffer total = new StringBuffer();
      for (int x = 0; x < all.size(); x++)
      {
        String str = all.get(x);
        total.append(new StringBuilder(" ").append(str).append(x == all.size() - 1 ? "" : "\n").toString());
      }
      return total.toString();
    }

    @Override
    @Deprecated
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
    {
      // Text hovers are not provided here; both ITextHover methods return null.
      return null;
    }

    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
      return null;
    }

  }

  public static IvyScriptEditorBuilder create(Composite parent)
  {
    return new IvyScriptEditorBuilder(parent);
  }

  public void addFocusListenerToStyledText(FocusAdapter focusAdapter)
  {
    fSourceViewer.getTextWidget().addFocusListener(focusAdapter);
  }

  public void addDocumentListener(IDocumentListener documentListener)
  {
    fDocument.addDocumentListener(documentListener);
  }

  public void addKeyListenerToStyledText(KeyAdapter keyAdapter)
  {
    fSourceViewer.getTextWidget().addKeyListener(keyAdapter);
  }

  public void removeDocumentListener(IDocumentListener documentListener)
  {
    fDocument.removeDocumentListener(documentListener);
  }

  /**
   * Each model change updates the validator first, then the viewer configuration, and only then
   * validates at once, so the new run uses the new types and context.
   */
  @Override
  public void update(Observable o, Object arg)
  {
    updateValidator();
    updateEditor();
    startValidation();
  }

  /**
   * Only changes a validator that already exists and is an IIvyScriptValidator; one created later
   * reads the model directly in createValidator.
   */
  private void updateValidator()
  {
    if (fValidator instanceof IIvyScriptValidator)
    {
      ((IIvyScriptValidator)fValidator).getConfig().setRequiredType(fScriptModel.getRequiredReturnType());
      ((IIvyScriptValidator)fValidator).setContext(fScriptModel.getContext());
    }
  }

  /**
   * Uses the same project-or-engine choice as initializeEditor; the variables are passed in both
   * cases.
   */
  private void updateEditor()
  {
    assert fScriptModel != null : "Model must have been set before a call to this method";

    if (fScriptModel.getIvyProject() != null)
    {
      fIvyScriptSourceViewConfig.setVariables(fScriptModel.getVariables());
      fIvyScriptSourceViewConfig.setIvyProject(fScriptModel.getIvyProject());
    }
    else
    {
      fIvyScriptSourceViewConfig.setVariables(fScriptModel.getVariables());
      fIvyScriptSourceViewConfig.setEngine(fScriptModel.getEngine());
    }
  }

  /**
   * Blocks the caller until the current validation run has finished, so the annotations are in
   * place afterwards.
   */
  public void joinValidationJob() throws InterruptedException
  {
    fValidationJob.join();
  }

  public void setToolTipText(String toolTipText)
  {
    getSourceViewer().getTextWidget().setToolTipText(toolTipText);
  }
  
  /**
   * Builds one action per provider with this editor's shell; the providers list must not be null,
   * and Stream.toList returns an unmodifiable list.
   */
  private List<IAction> toBrowsereActions(List<IIvyScriptBrowserActionProvider> providers)
  {
    return providers.stream()
      .map(provider -> provider.createAction(getShell(), this))
    .toList();
  }
  
  /**
   * Called on focus gain. Each provider gets a fresh action stored as state on its command; the
   * contribution item is only needed to reach the command and is disposed right away.
   */
  private void refreshCommandContributionItems()
  {
    if (partSite == null) // no workbench part (e.g. a composite shown alone): no commands to bind
    {
      return;
    }
    browserActionProviders.stream().map(this::createCommandItem).forEach(CommandContributionItem::dispose);
  }
  
  private CommandContributionItem createCommandItem(IIvyScriptBrowserActionProvider provider)
  {
    IAction action = provider.createAction(getShell(), this);
    String id = action.getActionDefinitionId();
    // The action definition id serves as both the item id and the command id, so every provider's
    // action must carry a definition id of a registered command.
    CommandContributionItemParameter param = new CommandContributionItemParameter(
            partSite, id, id, CommandContributionItem.STYLE_PUSH);
    CommandContributionItem cmdItem = new CommandContributionItem(param);
     
    Command cmd = cmdItem.getCommand().getCommand();
    CommandState state = new CommandState();
    state.setValue(action);
    // Adding state under this key puts the action created for this editor on the command.
    cmd.addState("ch.veltavan.ivy.designer.ui.command.ivyscripteditor.state", state);
    return cmdItem;
  }
}
