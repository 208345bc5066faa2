/*
 * Shows the recorded execution history of one process element as a tree. The root node stands for
 * the element, its children for requests, then executions, then process data variables.
 * setProcessElement finds the BPM engine of the element's process model version, moves the single
 * element history listener onto that engine's history and hands the element history to setInput.
 * Listener callbacks and engine events are queued onto the UI thread with asyncExec, where they
 * add nodes or relabel request rows instead of rebuilding the tree. When the input is rebuilt,
 * convertTreePath maps the expanded paths and the selection from the old nodes onto the new ones;
 * createPartControl must run first, since every other method uses the viewer it creates.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestEvent;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistoryListener;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IEngineHistory;
import ch.veltavan.ivy.designer.process.ui.editor.selection.ProcessEditorListener;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;

/**
 * The history view.
 */
public class HistoryView extends ViewPart {

  /**
   * The view ID.
   */
  public static final String ID = "ch.veltavan.ivy.designer.engine.ui.engineHistoryView";
  private TreeViewer viewer;
  private IAction goToFileAction;
  private IAction refreshAction;
  /**
   * Passed to every getChildren and hasChildren call on the nodes; setProcessElement assigns it
   * before the input is replaced.
   */
  private IIvyProject project;
  /**
   * PID of the element currently shown; setNewProcessElementIfRequired compares against it, and
   * the listener callbacks ignore history of any other element.
   */
  private PID processElementPid;
  /**
   * Engine whose history historyListener is registered on; null until the first element is set,
   * and engine events from any other source are ignored.
   */
  private IBpmEngine bpmEngine;
  private final IElementHistoryListener historyListener = new HistoryListener();
  private final HistoryBpmEngineEventListener historyBpmEngineListener = new HistoryBpmEngineEventListener(this);
  private IAction goToPreviousProcessElement;
  private IAction goToNextProcessElement;
  private IAction openPreferences;
  /**
   * Kept only so dispose can unregister it.
   */
  private ProcessEditorListener processListener;

  @Override
  public void createPartControl(Composite parent) {
    // SWT.SINGLE allows one selected node, which matches getSelectedTreePath tracking only the
    // first selected element.
    viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.setLabelProvider(new HistoryViewLabelProvider());
    viewer.setContentProvider(new HistoryViewContentProvider());
    viewer.getTree().setToolTipText("History data may not be available due to history view preference setting or memory shortage");
    parent.addHelpListener(e -> DesignerHelp.debugging());
    // Actions are created after the viewer because they take it, and before the toolbar and
    // context menu because both add these same action instances.
    createActions();
    createToolBar();
    createContextMenu();
    historyBpmEngineListener.register();
    processListener = new ProcessEditorListener(new HistorySelector(this));
  }

  @Override
  public void dispose() {
    if (bpmEngine != null) {
      // Removes the listener from the engine it was last added to, so no history callback queues
      // work for a disposed viewer.
      bpmEngine.getHistory().removeElementHistoryListener(historyListener);
    }
    if (historyBpmEngineListener != null) {
      historyBpmEngineListener.unregister();
    }
    if (processListener != null) {
      processListener.unregister();
    }
    super.dispose();
  }

  private void createToolBar() {
    IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
    fillToolBar(tbm);
    getViewSite().getActionBars().updateActionBars();
  }

  private void fillToolBar(IToolBarManager tbm) {
    tbm.add(goToFileAction);
    tbm.add(goToNextProcessElement);
    tbm.add(goToPreviousProcessElement);
    tbm.add(openPreferences);
    tbm.add(refreshAction);
  }

  private void createActions() {
    goToFileAction = new GoToProcessElementAction(this, viewer);
    goToNextProcessElement = new GoToNextProcessElementAction(this, viewer);
    goToPreviousProcessElement = new GoToPreviousProcessElementAction(this, viewer);
    openPreferences = new OpenHistoryPreferencesAction(viewer);

    refreshAction = new Action() {
      @Override
      public void run() {
        viewer.refresh();
      }
    };
    refreshAction.setImageDescriptor(ImageDescriptor.createFromImage(
            (Image) IconFactory.get(getSite().getShell().getDisplay()).getRefresh(Size.SIZE_16)));
  }

  private void createContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopUp");
    // The menu is emptied each time it is about to show and refilled by fillContextMenu, so its
    // entries are rebuilt on every open.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(mgr -> fillContextMenu(mgr));
    Menu menu = menuMgr.createContextMenu(viewer.getTree());
    viewer.getTree().setMenu(menu);
    if (getSite() != null) {
      // Registering the manager with the site lets menu contributions from extensions appear in
      // this menu, with the viewer as selection provider.
      getSite().registerContextMenu(menuMgr, viewer);
    }
  }

  private void fillContextMenu(IMenuManager mgr) {
    mgr.add(goToFileAction);
  }

  private void updateHistoryTreeNode(final HistoryTreeNode node) {
    // Null properties make the viewer refresh only this node's label and image; its children are
    // not fetched again.
    viewer.update(node, null);
  }

  @Override
  public void setFocus() {
    if (viewer != null) {
      viewer.getControl().setFocus();
    }
  }

  void setInput(final IElementHistory elementHistory) {
    // A null history swaps in the empty placeholder and keeps neither expansion nor selection.
    if (elementHistory == null) {
      viewer.setInput(new NullHistoryTreeNode());
    } else {
      // Expansion and selection are read before setInput because they refer to the old node
      // objects, which are gone once the new root is set.
      TreePath[] expandedPaths = viewer.getExpandedTreePaths();
      TreePath selectedTreePath = getSelectedTreePath();

      ProcessElementHistoryTreeNode rootNode = new ProcessElementHistoryTreeNode(elementHistory);
      viewer.setInput(rootNode);

      restoreExpandedPathes(expandedPaths, rootNode);

      restoreSelection(selectedTreePath);
    }
  }

  /**
   * Converts the old path onto the current tree and selects its last segment; when conversion
   * stops early the deepest matched node is selected, and when it yields null nothing is selected.
   */
  void restoreSelection(TreePath selectedTreePath) {
    if (selectedTreePath != null) {
      TreePath convertedTreePath = convertTreePath(selectedTreePath);
      if (convertedTreePath != null) {
        viewer.setSelection(new StructuredSelection(convertedTreePath.getLastSegment()));
      }
    }
  }

  /**
   * Climbs parents from the first selected node until the node whose parent is null, the viewer
   * input, which is left out; reversing gives a top-down path. A variable under an execution under
   * a request collects variable, execution, request and returns [request, execution, variable].
   * Returns null when nothing is selected.
   */
  TreePath getSelectedTreePath() {
    StructuredSelection selection = (StructuredSelection) viewer.getSelection();
    if (selection != null) {
      HistoryTreeNode treeNode = (HistoryTreeNode) selection.getFirstElement();
      if (treeNode != null) {
        List<HistoryTreeNode> segments = new ArrayList<>();
        while (treeNode.getParent() != null) {
          segments.add(treeNode);
          treeNode = treeNode.getParent();
        }
        Collections.reverse(segments);
        return new TreePath(segments.toArray(new Object[segments.size()]));
      }
    }

    return null;
  }

  protected void restoreExpandedPathes(TreePath[] expandedPaths, ProcessElementHistoryTreeNode rootNode) {
    List<TreePath> expandPaths = new ArrayList<>();
    // Paths that convert to null are dropped; shortened paths are still expanded as far as they
    // reach.
    for (TreePath treePath : expandedPaths) {
      TreePath newTreePath = convertTreePath(treePath);
      if (newTreePath != null) {
        expandPaths.add(newTreePath);
      }
    }
    viewer.setExpandedTreePaths(expandPaths.toArray(new TreePath[expandPaths.size()]));

    if (rootNode != null) {
      // Also opens the last child of the root, a request node, three levels deep unless it is
      // already expanded, so it is visible after every rebuild.
      if (rootNode.children.size() > 0) {
        HistoryTreeNode historyTreeNode = rootNode.children.get(rootNode.children.size() - 1);
        if (!viewer.getExpandedState(historyTreeNode)) {
          viewer.expandToLevel(historyTreeNode, 3);
        }
      }
    }
  }

  /**
   * Rebuilds an old path against the current input, walking its segments from the new root and
   * collecting the matched nodes. Returns null when the input is missing or the placeholder, or
   * when a request has no match; for other mismatches it returns the prefix matched so far.
   */
  private TreePath convertTreePath(TreePath treePath) {
    List<HistoryTreeNode> segments = new ArrayList<>();

    HistoryTreeNode newNode = null;
    if (viewer.getInput() == null) {
      return null;
    }

    if (viewer.getInput() instanceof NullHistoryTreeNode) {
      return null;
    }

    newNode = (HistoryTreeNode) viewer.getInput();

    for (int pos = 0; pos < treePath.getSegmentCount(); pos++) {
      HistoryTreeNode node = (HistoryTreeNode) treePath.getSegment(pos);
      // Requests are matched by request ID among the current node's children; if the request no
      // longer exists the whole path is discarded.
      if (node instanceof ProcessElementRequestHistoryTreeNode) {
        ProcessElementRequestHistoryTreeNode requestNode = (ProcessElementRequestHistoryTreeNode) node;
        boolean found = false;
        for (HistoryTreeNode request : newNode.getChildren(project)) {
          if (((ProcessElementRequestHistoryTreeNode) request).getRequestId().equals(requestNode.getRequestId())) {
            newNode = request;
            found = true;
            segments.add(newNode);
            break;
          }
        }

        if (!found) {
          return null;
        }
      } else if (node instanceof ProcessElementExecutionHistoryTreeNode) {
        // Executions are matched by position: the old node's index among its old parent's
        // children, found by identity, picks the child at that index under the new node. A path
        // through the third execution maps to the third new execution; if the new request has only
        // two, the path stops at the request.
        int index = 0;
        for (HistoryTreeNode myself : node.getParent().getChildren(project)) {
          if (myself == node) {
            break;
          }
          index++;
        }

        if (index < newNode.getChildren(project).length) {
          newNode = newNode.getChildren(project)[index];
          segments.add(newNode);
        } else {
          return new TreePath(segments.toArray(new Object[segments.size()]));
        }
      } else if (node instanceof ProcessDataVariableTreeNode) {
        ProcessDataVariableTreeNode dataNode = (ProcessDataVariableTreeNode) node;
        boolean found = false;
        List<String> variableNames = new ArrayList<>(2);
        String variableName = dataNode.getProcessDataVariable().getName();
        variableNames.add(variableName);

        // Directly under an execution node the IN and OUT process variable names count as the same
        // variable, so the path continues through whichever of the two appears first among the new
        // children.
        if (node.getParent() instanceof ProcessElementExecutionHistoryTreeNode) {
          if (variableName.equals(IvyScriptProcessVariables.IN.getVariableName())) {
            variableNames.add(IvyScriptProcessVariables.OUT.getVariableName());
          } else if (variableName.equals(IvyScriptProcessVariables.OUT.getVariableName())) {
            variableNames.add(IvyScriptProcessVariables.IN.getVariableName());
          }
        }

        for (HistoryTreeNode variableNode : newNode.getChildren(project)) {
          if (variableNames.contains(((ProcessDataVariableTreeNode)variableNode).getProcessDataVariable().getName())) {
            newNode = variableNode;
            found = true;
            segments.add(newNode);
            break;
          }
        }

        // An unmatched variable ends the path at its parent instead of discarding it.
        if (!found) {
          return new TreePath(segments.toArray(new Object[segments.size()]));
        }
      } else {
        // Any other node type also ends the path with what has been matched so far.
        return new TreePath(segments.toArray(new Object[segments.size()]));
      }
    }

    return new TreePath(segments.toArray(new Object[segments.size()]));
  }

  /**
   * Set process element if it differs from the currently shown one.
   */
  public void setNewProcessElementIfRequired(BaseElement selectedElement) {
    try {
      // Only a different PID triggers a reload, so reselecting the shown element keeps the tree,
      // its expansion and selection; an IllegalArgumentException from this step is caught and
      // ignored.
      if (!selectedElement.getPid().equals(processElementPid)) {
        setProcessElement(selectedElement);
      }
    } catch (IllegalArgumentException ex) {
    }
  }

  /**
   * Set process element.
   * Expands the most recent request of the element.
   */
  public void setProcessElement(BaseElement newProcessElement) {
    ch.veltavan.ivy.process.model.Process process = newProcessElement.getRootProcess();
    // Without a root process the view is left unchanged.
    if (process == null) {
      return;
    }

    IProcessModelVersion pmv = ProcessModelInternas.pmvOf(process);
    IBpmEngine bpmEngineFromElement = IBpmEngineManager.instance().getBpmEngine(pmv);
    IEngineHistory history = bpmEngineFromElement.getHistory();
    // Returning here, before processElementPid is assigned, keeps the previous element and its
    // listener in place.
    if (history == null) {
      return;
    }

    this.processElementPid = newProcessElement.getPid();
    IElementHistory elementHistory = history.getElementHistory(processElementPid);

    // The listener is moved only when the engine changes, so it stays registered once, on the
    // current engine's history, and is taken off the previous one.
    if (bpmEngineFromElement != bpmEngine) {
      if (bpmEngine != null) {
        bpmEngine.getHistory().removeElementHistoryListener(historyListener);
      }
      history.addElementHistoryListener(historyListener);
      bpmEngine = bpmEngineFromElement;
    }

    // project must be set before setInput, because the viewer asks the new nodes for children with
    // it straight away.
    project = IIvyProject.of(pmv.project());
    setInput(elementHistory);
  }

  void handleBpmEngineEvent(BpmEngineEvent event) {
    // Engine events can arrive off the UI thread; the source check runs inside the queued task, so
    // it compares against the engine that is current when the task runs.
    asynchExecuteInUiThread(() -> {
      if (event.getSource() != bpmEngine) {
        return;
      }

      // Only request events are handled: the ID of the root process request selects which request
      // rows get their label and image refreshed.
      if (event instanceof RequestEvent) {
        RequestEvent requestEvent = (RequestEvent) event;
        String requestId = requestEvent.getRequestThread().getRootProcessRequest().getRequestId();
        handleRequestStateChanged(requestId);
      }
    });
  }

  private void handleRequestStateChanged(String requestId) {
    // Only top-level rows are searched, each cast to a request node; the placeholder input has no
    // children, so nothing happens while it is shown.
    HistoryTreeNode history = ((HistoryTreeNode) viewer.getInput());
    if (history != null) {
      for (HistoryTreeNode child : history.getChildren(project)) {
        if (((ProcessElementRequestHistoryTreeNode) child).getRequestId().equals(requestId)) {
          updateHistoryTreeNode(child);
        }
      }
    }
  }

  private void asynchExecuteInUiThread(Runnable code) {
    // asyncExec queues the task for the display thread and returns at once, so listener callers do
    // not block, and widgets are touched only on that thread.
    getSite().getShell().getDisplay().asyncExec(code);
  }

  /**
   * Feeds the viewer from HistoryTreeNode objects, handing the view's current project to
   * getChildren and hasChildren at call time.
   */
  class HistoryViewContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getChildren(Object parentElement) {
      return ((HistoryTreeNode) parentElement).getChildren(project);
    }

    @Override
    public Object getParent(Object element) {
      return ((HistoryTreeNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
      return ((HistoryTreeNode) element).hasChildren(project);
    }

    @Override
    public Object[] getElements(Object inputElement) {
      // Top-level rows are the input's children, so the root node itself never appears as a row.
      return getChildren(inputElement);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer _viewer, Object oldInput, Object newInput) {
    }
  }

  static class HistoryViewLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
      return ((HistoryTreeNode) element).getName();
    }

    @Override
    public Image getImage(Object element) {
      return ((HistoryTreeNode) element).getImage();
    }
  }

  /**
   * Applies history changes from the current engine on the UI thread; every callback except
   * historyCleared reads processElementPid when its task runs and ignores history of other
   * elements.
   */
  private class HistoryListener implements IElementHistoryListener {
    @Override
    public void historyCleared() {
      // Clearing the history replaces the tree with the empty placeholder.
      asynchExecuteInUiThread(() -> {
          setInput(null);
      });
    }

    @Override
    public void elementExecutionHistoryAdded(IElementExecutionHistory executionHistory) {
      asynchExecuteInUiThread(() -> {
          IElementRequestHistory requestHistory = executionHistory.getElementRequestHistory();
          if (requestHistory.getElementHistory().getProcessElementId().equals(processElementPid)) {
            HistoryTreeNode elementNode = (HistoryTreeNode) viewer.getInput();
            if (elementNode != null) {
              // The new execution is appended under each request row with the matching ID; the
              // node returned by addExecutionHistory is inserted with viewer.add rather than a
              // refresh, which keeps expansion and selection.
              for (HistoryTreeNode node : elementNode.getChildren(project)) {
                ProcessElementRequestHistoryTreeNode requestNode = (ProcessElementRequestHistoryTreeNode) node;
                if (requestNode.getRequestId().equals(requestHistory.getRequestInformation().getRequestId())) {
                  addHistoryTreeNode(requestNode, requestNode.addExecutionHistory(executionHistory));
                }
              }
            }
          }
      });
    }

    @Override
    public void elementRequestHistoryAdded(IElementRequestHistory requestHistory) {
      asynchExecuteInUiThread(() -> {
          if (requestHistory.getElementHistory().getProcessElementId().equals(processElementPid)) {
            Object input = viewer.getInput();
            // With a real root the request node is added in place; while the placeholder is shown
            // the whole input is built from the element history instead.
            if (input instanceof ProcessElementHistoryTreeNode) {
              ProcessElementHistoryTreeNode elementNode = (ProcessElementHistoryTreeNode) input;
              addHistoryTreeNode(elementNode, elementNode.addRequestHistory(requestHistory));
            } else {
              setInput(requestHistory.getElementHistory());
            }
          }
      });
    }

    private void addHistoryTreeNode(final HistoryTreeNode parentNode, final HistoryTreeNode childNode) {
      viewer.add(parentNode, childNode);
    }

    @Override
    public void elementHistoryAdded(final IElementHistory elementHistory) {
      asynchExecuteInUiThread(() -> {
        if (elementHistory.getProcessElementId().equals(processElementPid)) {
          HistoryTreeNode elementNode = (HistoryTreeNode) viewer.getInput();
          // Only the placeholder is replaced; an existing tree for the element is kept as it is.
          if (elementNode instanceof NullHistoryTreeNode) {
            setInput(elementHistory);
          }
        }
      });
    }
  }
}
