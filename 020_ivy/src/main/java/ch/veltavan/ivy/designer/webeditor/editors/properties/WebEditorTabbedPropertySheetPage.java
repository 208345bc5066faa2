/*
 * A tabbed property sheet bound to one web editor. It listens to post-selection events from that
 * editor and from the content outline. It reduces each selection to a DOM node, updates the
 * hierarchy toolbar action, and forwards the node to the tab framework as a structured selection.
 * The hierarchy action calls back through internalChangeSelection to jump to an ancestor. init
 * registers the listener and the toolbar action, and dispose undoes both before releasing the
 * quick-edit manager.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit.QuickEditTabManager;
import ch.veltavan.log.Logger;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jst.pagedesigner.PDPlugin;
import org.eclipse.jst.pagedesigner.utils.SelectionHelper;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class WebEditorTabbedPropertySheetPage extends TabbedPropertySheetPage {

  public final static String VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$
  private final static Logger LOGGER = Logger.getClassLogger(WebEditorTabbedPropertySheetPage.class);

  private WebEditor fWebEditor;
  /**
   * Created at construction with this page, so the action can drive selection changes back into
   * it.
   */
  private NavigationHiearchyAction fHierarchyAction = new NavigationHiearchyAction(this);

  private QuickEditTabManager manager;
  private ISelectionListener fSelListener;

  public WebEditorTabbedPropertySheetPage(WebEditor editor)
  {
    super(editor);
    fWebEditor = editor;
  }

  @SuppressWarnings("restriction")
  public void selectionChanged(IWorkbenchPart part, ISelection selection)
  {
    IWorkbenchPart selectingPart = part;
    if (selectingPart == null) {
      selectingPart = fWebEditor;
    }
    if (selectingPart instanceof WebEditor || selectingPart instanceof ContentOutline) {
      Node node = normalizeSelectionToElement(selectingPart, selection, fWebEditor);
      if (node != null) {
        try {
          // The node is both current and start, so the hierarchy menu lists the chain up to this
          // node.
          fHierarchyAction.refresh(node, node);
          // Forces the toolbar to repaint the action's new label and enabled state.
          getSite().getActionBars().getToolBarManager().update(true);
          super.selectionChanged(part, new StructuredSelection(node));
        }
        catch (Exception e) {
          LOGGER.error( e);
        }

      }
    }
  }

  /**
   * Focuses the editor, then feeds the chosen node to the tabs as if the editor had selected it.
   */
  @SuppressWarnings("restriction")
  public void internalChangeSelection(Node selectedNode, Node startNode) {
    getEditor().setFocus();
    fHierarchyAction.refresh(selectedNode, startNode);
    getSite().getActionBars().getToolBarManager().update(true);
    super.selectionChanged(getEditor(), new StructuredSelection(selectedNode));
  }

  public EditorPart getEditor() {
    return fWebEditor;
  }

  @Override
  public void init(IPageSite pageSite)
  {
    // super.init must run first, because the later steps read the site through getSite.
    super.init(pageSite);
    setSelectionProvider();
    setSelectionListener();
    IToolBarManager toolbar = pageSite.getActionBars().getToolBarManager();
    toolbar.add(fHierarchyAction);
    // Starts the action with no node, so it shows --- and is disabled until the first selection.
    fHierarchyAction.refresh(null, null);
  }

  private void setSelectionListener() {
    getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(getSelectionListener());
  }

  /**
   * Creates the listener once and reuses it, so dispose removes the same instance that init added.
   * Events from parts other than this page's editor are dropped.
   */
  private ISelectionListener getSelectionListener() {
    if (fSelListener == null) {

      fSelListener = (part, selection) -> {
        if (getEditor() == part) {
          selectionChanged(part, selection);
        }
      };
    }

    return fSelListener;
  }

  private void setSelectionProvider() {
    // Replaces the site's selection provider with one that only remembers the last selection it
    // was given. Listener registration is accepted and ignored.
    getSite().setSelectionProvider(new ISelectionProvider() {

      private ISelection fSelection;

      public void addSelectionChangedListener(ISelectionChangedListener listener) {
      }

      public ISelection getSelection() {
        return fSelection;
      }

      public void removeSelectionChangedListener(ISelectionChangedListener listener) {
      }

      public void setSelection(ISelection selection) {
        fSelection = selection;
      }

    });

  }

  @Override
  public void createControl(Composite parent)
  {
    super.createControl(parent);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), PDPlugin.getResourceString("WPETabbedPropertySheetPage.help.id"));
  }

  /**
   * Acquires the manager lazily on first use. dispose releases and disposes it.
   */
  @SuppressWarnings("restriction")
  public QuickEditTabManager getTabManager() {
    if (manager == null) {
      manager = QuickEditTabManager.acquireInstance(this);
    }
    return manager;
  }

  @Override
  public void dispose() {

    IPageSite site = getSite();
    IWorkbenchWindow workbenchWindow = site.getWorkbenchWindow();
    if (workbenchWindow != null) {
      // Must run before fSelListener is cleared, or getSelectionListener would create a new
      // listener and the registered one would stay attached.
      workbenchWindow.getSelectionService().removePostSelectionListener(getSelectionListener());
    }
    site.setSelectionProvider(null);

    if (manager != null) {
      manager.releaseInstance();
      manager.dispose();
      manager = null;
    }
    fSelListener = null;
    fWebEditor = null;
    if (fHierarchyAction != null) {
      fHierarchyAction.dispose();
      fHierarchyAction = null;
    }
    super.dispose();
  }

  /**
   * For the web editor, only a text selection in an active text editor page is mapped to a node,
   * and that node is then lifted to its owner. An outline selection counts only while the outline
   * page has focus, and an empty one falls back to the DOM document. Any other case gives null.
   */
  private Node normalizeSelectionToElement(IWorkbenchPart selectingPart, ISelection selection, WebEditor webEditor) {
    Node node = null;
    if (selectingPart instanceof WebEditor) {

      IEditorPart part = ((WebEditor) selectingPart).getActiveEditor();
      if (part instanceof TextEditor && selection instanceof ITextSelection) {
        IStructuredModel model = ((WebEditor) selectingPart).getSourceEditor().getSourceEditorModel();
        node = SelectionHelper.toNode(model, (ITextSelection) selection);
      }
      node = getOwnerNode(node);
    }
    else if (isSelectingOnContentOutline(selectingPart, selection)) {
      node = SelectionHelper.toNode((IStructuredSelection) selection);
      if (node == null) {
        node = webEditor.getSourceEditor().getDOMDocument();
      }
    }
    return node;
  }

  /**
   * An attribute maps to its owning element, and a text or CDATA node maps to its parent. For
   * example, a caret inside an attribute value such as href resolves to the element that carries
   * it. Other nodes and null pass through unchanged.
   */
  private Node getOwnerNode(Node node) {
    Node result = node;
    if (node != null) {
      if (node instanceof Attr) {
        result = ((Attr) node).getOwnerElement();
      }
      else if (node instanceof Text || node instanceof CDATASection) {
        result = node.getParentNode();
      }
    }
    return result;
  }

  /**
   * Requires the outline's current page control to hold focus, so outline selections made while
   * another control is focused are not forwarded.
   */
  private boolean isSelectingOnContentOutline(IWorkbenchPart selectingPart, ISelection selection) {
    if (selectingPart instanceof ContentOutline && selection instanceof IStructuredSelection) {
      if (((ContentOutline) selectingPart).getCurrentPage() != null) {
        if (((ContentOutline) selectingPart).getCurrentPage().getControl().isFocusControl()) {
          return true;
        }
      }
    }
    return false;
  }
}
