/*
 * Fills a single-column tree with logic events and methods, keeps the chosen entry in step with an
 * optional parameters table and a detail label, and reports the choice as a SelectedLogicElement.
 * An existing binding is shown through setSelectedLogic, which looks for the matching tree item.
 * Clicks by the user arrive through the post-selection listener. When an item matches, both paths
 * update originalSelection and selectedData, which getSelectedElement and updateDetailLabel then
 * read. Parameter rows are cached under each method's full string, so leaving a method and coming
 * back restores them.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.SelectedLogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParameterElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParametersSection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicParametersUtils;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicTreeDataUtils;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.FilterableSelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.viewers.ToolTipTreeViewer;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Element;

/**
 * Selects an event or method of the logic, optionally together with its parameters.
 */
public class LogicSelector extends FilterableSelectionDialogContent
{
  /**
   * Owning dialog; the default-selection handler closes it once the parameters validate.
   */
  private final LogicBrowser dialog;
  private TreeViewer treeViewer;
  /**
   * Text of the chosen entry, such as a method signature; empty means no leaf is chosen, and
   * getSelectedElement then returns an empty string.
   */
  private String originalSelection;
  /**
   * Stays null unless createAdditionalOptionsPanel found a LogicBrowser shell that has defined
   * methods; every parameter step is guarded by isValidParametersSection.
   */
  private ParametersSection parametersSection;
  /**
   * Parameter rows keyed by a method's full string; entries survive selection changes, so rows
   * entered for a method are found again when it is reselected.
   */
  private final Map<String, List<ParameterElement>> storedParameterElements;
  private Tree logicTree;
  /**
   * Set at the end of createStructuredViewer, so resize events that arrive before the column
   * exists are ignored.
   */
  private boolean isLogicColumnLoaded;
  private TreeColumn logicTreeColumn;
  /**
   * Value of the last matched or selected LogicElement, passed on inside SelectedLogicElement.
   */
  private Object selectedData;
  private final LogicDetail logicDetail;

  public LogicSelector(LogicBrowser dialog, Composite parent, int style, Element srcElement)
  {
    super(parent, style);
    this.dialog = dialog;
    this.logicDetail = new LogicDetail(this);
    // parametersSection is assigned only in createAdditionalOptionsPanel, so the cell editor is
    // set up here only if that panel was already built by this point.
    if (isValidParametersSection())
    {
      parametersSection.setupCellEditor(srcElement, this.dialog);
    }
    storedParameterElements = new HashMap<>();
  }

  public TreeViewer getTreeViewer()
  {
    return treeViewer;
  }

  public ParametersSection getParametersSection()
  {
    return parametersSection;
  }

  @Override
  protected Control createAdditionalDetailsControl()
  {
    return null;
  }

  @Override
  protected Composite createAdditionalOptionsPanel(Composite parent)
  {
    // The panel is created only when the shell's data is a LogicBrowser with defined methods;
    // otherwise null is returned and no parameters table exists.
    Object data = parent.getShell().getData();
    if (data instanceof LogicBrowser logicDialog)
    {
      if (logicDialog.hasDefinedMethods())
      {
        parametersSection = new ParametersSection(parent, SWT.NONE);
      }
    }

    return parametersSection;
  }

  @Override
  public ViewerComparator createComparator()
  {
    return new LogicViewerSorter();
  }

  @Override
  public ViewerFilter createFilter(Text filterText)
  {
    return new LogicViewerFilter(filterText);
  }

  @Override
  public void setInput(Object context)
  {
    super.setInput(context);
    treeViewer.getTree().setFocus();
  }

  @Override
  public StructuredViewer createStructuredViewer()
  {
    logicTree = new Tree(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
    logicTree.setLinesVisible(true);
    logicTree.setHeaderVisible(true);
    logicTreeColumn = new TreeColumn(logicTree, 4);
    logicTreeColumn.setText(getLogicColumnTitle());

    treeViewer = new ToolTipTreeViewer(this.logicTree);

    logicTree.setBackground(getBackground());

    treeViewer.setLabelProvider(new LogicTreeLabelProvider());
    treeViewer.setContentProvider(new LogicTreeContentProvider());
    registerListenersToLogicTree();
    isLogicColumnLoaded = true;
    return treeViewer;
  }

  protected String getLogicColumnTitle()
  {
    return "Event/Method Name";
  }

  @Override
  public Object getSelectedElement()
  {
    // When nothing is selected the result is an empty string rather than a SelectedLogicElement.
    if (StringUtils.isEmpty(originalSelection))
    {
      return "";
    }
    if (isValidParametersSection())
    {
      return new SelectedLogicElement(selectedData, parametersSection.getInput());
    }
    // Without a parameters table the result carries a new, empty parameter list.
    return new SelectedLogicElement(selectedData, new ArrayList<>());
  }

  public void setSelectedLogic(Object inputSelection)
  {
    // For expression content "logic.save(a, b)", logicName becomes "save(a, b)"; if the text has
    // no "logic.", logicName is empty.
    String expressionContent = BindingUtil.getExpressionContent(inputSelection.toString());
    String logicName = StringUtils.substringAfter(expressionContent, "logic.");
    TreeItem[] rootItems = treeViewer.getTree().getItems();
    // Nothing is matched until the tree has root items, but the detail label is refreshed either
    // way.
    if (rootItems.length > 0)
    {
      // type 2: methods root
      TreeItem methodRootItem = getRootItem(2);
      // A name with parentheses is matched by method name and argument count; a bare name is tried
      // as an event first and then as a no-argument method.
      if (logicName.contains("(") && logicName.contains(")") && methodRootItem != null)
      {
        handleSelectedMethod(expressionContent, logicName, methodRootItem);
      }
      else
      {
        handleSelectedEventOrMethod(logicName);
      }
    }
    updateDetailLabel();
  }

  public void updateDetailLabel()
  {
    if (isValidParametersSection())
    {
      logicDetail.updateWithIncludingParameters(originalSelection);
    }
    else
    {
      logicDetail.update(originalSelection);
    }
  }

  private void registerListenersToLogicTree()
  {
    // Column clicks flip the sort direction, resizes stretch the only column to the client width,
    // and default selection (double-click or Enter) either toggles a root or commits a leaf.
    logicTreeColumn.addListener(SWT.Selection, event -> handleSelectionTreeColumn());
    logicTree.addListener(SWT.Resize, event -> handleResizeLogicTree());
    logicTree.addListener(SWT.DefaultSelection, this::handleLogicTreeDefaultSelected);

    // Post-selection events, which JFace delays during keyboard navigation, drive the updates to
    // the parameters table and the detail label.
    treeViewer.addPostSelectionChangedListener(this::handlePostSelectionChanged);
    // The initial sort is ascending; LogicViewerSorter reads this direction from the tree.
    logicTree.setSortColumn(logicTreeColumn);
    logicTree.setSortDirection(SWT.UP);
  }

  private void storeParameter(String method, List<ParameterElement> parameterElements)
  {
    storedParameterElements.put(method, parameterElements);
  }

  private List<ParameterElement> getParameterElements(String method)
  {
    return storedParameterElements.get(method);
  }

  private void handleSelectedMethod(String expressionContent, String logicName, TreeItem methodRootItem)
  {
    TreePath treePath = LogicTreeDataUtils.createChildPath(methodRootItem);
    this.treeViewer.expandToLevel(treePath, 1);
    // Example: "save(x, y)" gives a count of 2 and the prefix "save(", so the first child that
    // starts with "save(" and has two signature arguments is chosen, and overloads with other
    // counts are skipped.
    int count = LogicParametersUtils.countParametersInMethod(expressionContent);
    String methodNameWithOpenBracket = logicName.substring(0, logicName.indexOf("(") + 1);
    for (TreeItem treeItem : methodRootItem.getItems())
    {
      String text = treeItem.getText();
      if (text.startsWith(methodNameWithOpenBracket))
      {
        int countMatches = LogicParametersUtils.countArgumentsInMethodSignature(text);
        // If no child matches, originalSelection and the parameters table keep their previous
        // values.
        if (count == countMatches)
        {
          updateMatchedSelection(logicName, treeItem);
          break;
        }
      }
    }
  }

  /**
   * Selects the item and, when a parameters table exists, builds its rows from the argument
   * expressions in logicName and caches them under the element's full string, so
   * fillDataToParameterTable reuses them later.
   */
  protected void updateMatchedSelection(String logicName, TreeItem treeItem)
  {
    this.treeViewer.getTree().setSelection(treeItem);
    updateSelectedData(treeItem);
    Object element = treeItem.getData();
    if (isValidParametersSection() && element instanceof LogicElement)
    {
      List<ParameterElement> parameterElements = LogicParametersUtils.createParameterElementsFrom(logicName, ((LogicElement) element).getValue());
      this.parametersSection.setInput(parameterElements);
      storeParameter(((LogicElement) element).getFullString(), parameterElements);
      this.parametersSection.validateParameters();
    }
    // originalSelection keeps the arguments as written, for example "save(x, y)", and this is what
    // updateDetailLabel passes to LogicDetail.
    this.originalSelection = logicName;
  }

  /**
   * Events match only by exact text. Methods match only by the prefix "name()", so only a
   * no-argument method is found this way. originalSelection is set to the matched name.
   */
  private void handleSelectedEventOrMethod(String logicName)
  {
    // type 1: events root
    TreeItem eventRootItem = getRootItem(1);
    if (eventRootItem != null)
    {
      TreePath treePath = LogicTreeDataUtils.createChildPath(eventRootItem);
      this.treeViewer.expandToLevel(treePath, 1);
      for (TreeItem treeItem : eventRootItem.getItems())
      {
        if (logicName.equals(treeItem.getText()))
        {
          this.treeViewer.getTree().setSelection(treeItem);
          updateSelectedData(treeItem);
          this.originalSelection = logicName;
          return;
        }
      }
    }

    // Reached only when no event has exactly this text.
    TreeItem methodRootItem = getRootItem(2);

    if (methodRootItem != null)
    {
      TreePath treePath = LogicTreeDataUtils.createChildPath(methodRootItem);
      treeViewer.expandToLevel(treePath, 1);

      for (TreeItem treeItem : methodRootItem.getItems())
      {
        if (treeItem.getText().startsWith(logicName + "()"))
        {
          this.treeViewer.getTree().setSelection(treeItem);
          updateSelectedData(treeItem);
          // The stored selection gets empty parentheses appended, so "save" becomes "save()".
          this.originalSelection = logicName + "()";
          break;
        }
      }
    }
  }

  /**
   * Returns the first root whose LogicElement type equals type (1 for events, 2 for methods), or
   * null when the viewer is not created yet or no root has that type.
   */
  private TreeItem getRootItem(int type)
  {
    if (treeViewer != null)
    {
      for (TreeItem rootItem : treeViewer.getTree().getItems())
      {
        Object data = rootItem.getData();
        if (LogicTreeDataUtils.isRootElement(data)
                && type == ((LogicElement) data).getType())
        {
          return rootItem;
        }
      }
    }
    return null;
  }

  private boolean isValidParametersSection()
  {
    if (parametersSection != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Without a parameters table nothing can fail validation, so committing is always allowed.
   */
  private boolean canCommitDialog()
  {
    if (isValidParametersSection())
    {
      return parametersSection.validateParameters();
    }
    return true;
  }

  private void fillDataToParameterTable(LogicElement element)
  {

    // Cached rows take precedence, so rows entered earlier for this method reappear.
    List<ParameterElement> newInput = getParameterElements(element.getFullString());
    if (newInput == null)
    {
      newInput = new ArrayList<>();
      // Relies on originalSelection already holding this element's text, which
      // handlePostSelectionChanged sets before it calls this method.
      int argsInMethod = LogicParametersUtils.countArgumentsInMethodSignature(originalSelection);
      if (argsInMethod > 0)
      {
        Object value = element.getValue();
        if (value instanceof IUdMethodDesc desc)
        {
          List<ParameterElement> parameterElements = LogicParametersUtils.createEmptyParameterElements(desc);
          newInput.addAll(parameterElements);
        }
        // Only methods with arguments are cached; a no-argument method gets a new empty list each
        // time.
        storeParameter(element.getFullString(), newInput);
      }

    }
    this.parametersSection.setInput(newInput);
  }

  private String buildTreeSelection(ISelection selection)
  {
    // Root items and empty selections yield an empty string and leave selectedData unchanged.
    if (selection instanceof IStructuredSelection && !(selection.isEmpty()))
    {
      Object firstElement = ((IStructuredSelection) selection).getFirstElement();
      if (LogicTreeDataUtils.isNotRootElement(firstElement))
      {
        selectedData = ((LogicElement) firstElement).getValue();
        // Keeps the label up to the first colon, so "save(x):void" becomes "save(x)".
        return StringUtils.substringBefore(firstElement.toString(), ":");
      }
    }
    return "";
  }

  private void handlePostSelectionChanged(SelectionChangedEvent event)
  {
    ISelection selection = event.getSelection();
    // Must run before fillDataToParameterTable, which counts the arguments in originalSelection.
    this.originalSelection = this.buildTreeSelection(selection);
    if (isValidParametersSection() && selection instanceof IStructuredSelection)
    {
      if (selection.isEmpty())
      {
        // An empty selection clears the table before validation runs.
        this.parametersSection.setInput(Collections.emptyList());
      }
      else
      {
        Object element = ((IStructuredSelection) selection).getFirstElement();
        this.fillDataToParameterTable((LogicElement) element);
      }
      this.parametersSection.validateParameters();
    }
    updateDetailLabel();
  }

  private void handleLogicTreeDefaultSelected(Event event)
  {
    Widget item = event.item;
    if (item instanceof TreeItem)
    {
      Object data = item.getData();
      if (LogicTreeDataUtils.isRootElement(data))
      {
        // A root toggles between expanded and collapsed instead of committing.
        if (treeViewer.getExpandedState(data))
        {
          treeViewer.collapseToLevel(data, 1);
        }
        else
        {
          treeViewer.expandToLevel(data, 1);
        }
      }
      else
      {
        // A leaf closes the dialog only when all parameters validate; otherwise the dialog stays
        // open.
        if (canCommitDialog())
        {
          dialog.close();
        }
      }
    }
  }

  private void handleSelectionTreeColumn()
  {
    // Flips between SWT.UP and SWT.DOWN; the refresh makes LogicViewerSorter read the new
    // direction.
    int direction = logicTree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
    logicTree.setSortDirection(direction);

    treeViewer.refresh();
  }

  private void handleResizeLogicTree()
  {
    if (isLogicColumnLoaded)
    {
      Rectangle clientArea = logicTree.getClientArea();
      // A client area of zero width is ignored, and the column keeps its current width.
      if (clientArea.width > 0)
      {
        logicTreeColumn.setWidth(clientArea.width);
      }
    }
  }

  private void updateSelectedData(TreeItem selectedItem)
  {
    Object data = selectedItem.getData();
    // Data that is not a LogicElement leaves selectedData as it was.
    if (data instanceof LogicElement)
    {
      this.selectedData = ((LogicElement) data).getValue();
    }
  }

}
