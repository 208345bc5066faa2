package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicSelector;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.SelectedLogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.ILogicBrowserConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicTreeDataUtils;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;

public class StartMethodSelector extends LogicSelector
{

  /**
   * Constructor.
   *
   * @param dialog is the parent dialog.
   * @param parent the parent composite
   * @param style the SWT style
   * @param node is the source DOM node.
   */
  public StartMethodSelector(LogicBrowser dialog, Composite parent, int style, Element node)
  {
    super(dialog, parent, style, node);
  }

  /**
   * Sets the selection of the logic editor. The start method
   * tree is expanded to the first level and the start method
   * matching the given selection is selected.
   */

  @Override
  public void setSelectedLogic(Object inputSelection)
  {
    TreeItem[] rootItems = getTreeViewer().getTree().getItems();
    // rootItems[0] is the single "Start Methods" root that createStartMethodTreeData always
    // builds.
    TreePath treePath = LogicTreeDataUtils.createChildPath(rootItems[0]);
    getTreeViewer().expandToLevel(treePath, 1);
    // Only a MatchedStartMethod with a non-null desc preselects anything; any other input just
    // expands the root.
    if (inputSelection instanceof MatchedStartMethod inputStartMethod)
    {
      IUdMethodDesc methodDesc = inputStartMethod.desc();
      if(methodDesc != null)
      {
        for (TreeItem treeItem : rootItems[0].getItems())
        {
          LogicElement element = (LogicElement) treeItem.getData();
          // Matches by equals against each child's method description; every matching child is
          // passed on, not only the first.
          if (methodDesc.equals(element.getValue()))
          {
            updateMatchedSelection(inputStartMethod.value(), treeItem);
          }
        }
      }
    }
    // Runs whether or not a match was found, so the label always follows the current selection.
    updateDetailLabel();
  }

  /**
   * Returns the result of the selection.
   */
  @Override
  public Object getSelectedElement()
  {
    Object selectedElement = super.getSelectedElement();
    // Flags the result as a start method selection; results of any other type are returned
    // unchanged.
    if (selectedElement instanceof SelectedLogicElement)
    {
      SelectedLogicElement logicElement = (SelectedLogicElement) selectedElement;
      logicElement.setStartMethod(true);
    }
    return selectedElement;
  }

  @Override
  protected String getLogicColumnTitle()
  {
    return ILogicBrowserConstants.METHOD_COLUMN_TITLE;
  }

}
