/*
 * Lays components out in columns on a SwingX multi-split layout and keeps the layout's node tree
 * in step with the components it holds. The root split holds column splits that alternate with
 * dividers, so column i sits at child index 2*i. Each column holds leaves that alternate with
 * dividers, and addColumns gives every new column an empty upper leaf and a bottom leaf backed by
 * a stretchable filler. Adding, removing, dragging and dropping components, and adding or removing
 * columns, all edit copies of these child lists and write them back to the root, which resets the
 * model, notifies column-count listeners and revalidates. A finished drop is reported to the data
 * model, and neighbour lookup and custom painting walk the same tree.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.data.IVMultiSplitPaneData;

import com.solvozo.base.client.UIGridBagLayoutPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.MultiSplitLayout.ColSplit;
import org.jdesktop.swingx.MultiSplitLayout.Divider;
import org.jdesktop.swingx.MultiSplitLayout.Leaf;
import org.jdesktop.swingx.MultiSplitLayout.Node;
import org.jdesktop.swingx.MultiSplitLayout.Split;

public class VMultiSplitPane extends JXMultiSplitPanePatched
{

  private static final long serialVersionUID = 1L;

  /**
   * Set once in the constructor; getDataModel casts it so drop results can be sent through it.
   */
  private final IVMultiSplitPaneData fDataModel;

  public VMultiSplitPane(IVMultiSplitPaneData data)
  {
    fDataModel = data;
    // Column-count listeners are called once the pane is actually showing, as well as after every
    // structural change.
    performAfterDisplayed();
  }

  public UIVMultiSplitPane getDataModel()
  {
    // The data object passed to the constructor must be a UIVMultiSplitPane, or this cast throws,
    // for example when dropDone reports a move.
    return (UIVMultiSplitPane) fDataModel;
  }

  @Override
  public void add(Component comp, Object constraints, int index)
  {
    // Constraints must be non-null; they are either the literal "restorePortlet" or
    // "column|row|leafName", such as "1|-1|abc".
    String strConstraints = constraints.toString();

    if (strConstraints.equals("restorePortlet"))
    {
      // A restored component is registered under the name it already carries, so its leaf must
      // still be in the model.
      super.add(comp, comp.getName());
    }
    else
    {
      // The pipe sits in a character class because a bare "|" is regex alternation and would not
      // split the string.
      String[] elements = strConstraints.split("[|]");
      int columnIndex = Integer.parseInt(elements[0]);
      int rowIndex = Integer.parseInt(elements[1]);
      String leafName = elements[2];

      // A negative row means "append", which addLeaf(int, String) turns into a concrete row.
      if (rowIndex < 0)
      {
        addLeaf(columnIndex, leafName);
      }
      else
      {
        addLeaf(columnIndex, rowIndex, leafName);
      }
      // The component's name must equal its leaf name, because remove and removeLeaf find the leaf
      // through getName(). The index argument plays no part; the position comes from where the
      // leaf was inserted.
      comp.setName(leafName);
      super.add(comp, leafName);
    }
  }

  @Override
  public void remove(Component comp)
  {
    if (comp instanceof Container)
    {
      for (Component component : ((Container) comp).getComponents())
      {
        if (component instanceof UIGridBagLayoutPane.BasicGridBagLayoutPane)
        {
          VTitleBar titleBar = (VTitleBar) ((UIGridBagLayoutPane.BasicGridBagLayoutPane) component).getComponent(0);

          // For a maximized portlet only the component is removed; its leaf stays in the column
          // model.
          if (titleBar.isMaximum())
          {
            // must be called if portlet is in full-screen(JXMultiSplitPanePatch)
            // state for correct removal of fullscreen-Hierarchy
            super.remove(comp);
            return;
          }
        }
      }
    }

    // The leaf goes first, while the component's name still maps to a node; the container removal
    // follows.
    removeLeaf(comp.getName());

    super.remove(comp);
  }

  private void performAfterDisplayed()
  {
    addHierarchyListener(new HierarchyListener()
    {

      @Override
      public void hierarchyChanged(HierarchyEvent e)
      {
        // Reacts only to SHOWING_CHANGED events in which the pane became visible, not when it is
        // hidden.
        if ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) != 0 && isShowing())
        {
          fireNumberOfColumnChangedEvent();
        }
      }
    });
  }

  public void addColumns(int numberOfAddingColumns)
  {
    // Example: with two columns and numberOfAddingColumns 1, the root gets a divider and a new
    // column, and every column then gets weight 1/3.
    Split root = getRoot();
    List<Node> columnChildren = root.getChildren();

    for (int i = 0; i < numberOfAddingColumns; ++i)
    {
      ColSplit columnSplit = new ColSplit();
      String upperLeafName = generateUniqueName();
      Leaf upper = new Leaf(upperLeafName);
      String bottomLeafName = generateUniqueName();
      Leaf bottom = new Leaf(bottomLeafName);

      // Zero minimum and preferred size, but a maximum of Short.MAX_VALUE in both directions, so
      // the filler can take up spare space at the bottom of the column.
      Box.Filler filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0),
              new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
      add(filler, bottomLeafName);

      // The new column is upper leaf, divider, bottom leaf; only the bottom leaf gets a component
      // here.
      columnSplit.setChildren(upper, new Divider(), bottom);
      columnChildren.add(new Divider());
      columnChildren.add(columnSplit);
    }

    // Until setChildren runs, the root still holds the old columns, so updateWeights adds the
    // count of new columns to get the total.
    List<Node> recalculatedColumns = updateWeights(columnChildren, numberOfAddingColumns, true);

    setChildren(recalculatedColumns);
  }

  public void addLeaf(int columnIndex, int rowIndex, String leafName)
  {
    Split root = getRoot();
    List<Node> columnChildren = root.getChildren();
    // Column i sits at index 2*i because dividers separate the columns.
    Split columnSplit = (Split) columnChildren.get(columnIndex * 2);
    List<Node> leafChildren = columnSplit.getChildren();
    Divider divider = new Divider();
    Leaf leaf = new Leaf(leafName);

    // Only columns with at least three children (leaf, divider, leaf) get the new leaf; shorter
    // columns stay unchanged.
    if (leafChildren.size() >= 3)
    {
      // Both inserts use the same index, so the leaf ends up first and its divider directly after
      // it.
      leafChildren.add(rowIndex * 2, divider);
      leafChildren.add(rowIndex * 2, leaf);
    }

    // The child list is written back to the column and the column to the root; setChildren then
    // refreshes the layout.
    columnSplit.setChildren(leafChildren);
    columnChildren.set(columnIndex * 2, columnSplit);
    setChildren(columnChildren);
  }

  public void addLeaf(int columnIndex, String leafName)
  {
    Split root = getRoot();
    List<Node> columnChildren = root.getChildren();
    Split columnSplit = (Split) columnChildren.get(columnIndex * 2);
    List<Node> leafChildren = columnSplit.getChildren();
    // Places the new leaf just before the column's last two leaves. Example: [A, d, U, d, F] has
    // size 5, so 5/2-1 gives row 1 and the leaf goes in at index 2.
    int rowIndex = leafChildren.size() / 2 - 1;

    addLeaf(columnIndex, rowIndex, leafName);
  }

  public void addNumberOfColumnChangedListener(NumberOfColumnChangedListener listener)
  {
    // Uses the listener list inherited from JComponent; fireNumberOfColumnChangedEvent reads it.
    listenerList.add(NumberOfColumnChangedListener.class, listener);
  }

  public void dropDone(int componentId, UIGridBagLayoutPane dragComponent, Point end)
  {
    Split root = getRoot();
    // The dragged leaf is found through the name of the component that wraps the basic component,
    // which add set to the leaf name.
    String nameLeaf = dragComponent.getBasicComponent().getParent().getName();
    Node dragNode = getMultiSplitLayout().getNodeForName(nameLeaf);

    // getLeafAt returns null when the point is on a divider, so that case is handled just below.
    Node dropNode = getLeafAt(getRoot(), end);
    if (dropNode == null)
    {
      // A divider that is not vertical lies between cells of one column, so the cell below it is
      // the target.
      Divider divider = getMultiSplitLayout().dividerAt(end.x, end.y);
      if (divider != null && !divider.isVertical())
        dropNode = divider.nextSibling();
      else if (divider != null)
      {
        // A vertical divider lies between columns; the column to its left is taken, and a drag
        // from another column is dropped on that column's last child.
        Split column = (Split) divider.previousSibling();
        List<Node> children = column.getChildren();
        if (!dragNode.getParent().equals(column))
          dropNode = children.get(children.size() - 1);
      }
    }

    if (dragNode != null && dropNode != null)
    {
      Split dragCol = dragNode.getParent();
      Split dropCol = dropNode.getParent();
      int srcColIndex = 0;
      int desColIndex = 0;
      // -1 means the layout did not change, for example when a cell is dropped on itself, so
      // nothing is reported.
      int desCellIndex = -1; //No Changment

      List<Node> splits = root.getChildren();
      // Dividing by two turns a root child index into a column index.
      srcColIndex = splits.indexOf(dragCol) / 2;
      desColIndex = splits.indexOf(dropCol) / 2;

      if (dropCol.equals(dragCol))
      {
        if (!dragNode.equals(dropNode))
        {
          // The dragged node leaves its column before the target position is worked out, so the
          // index comes from the list without it.
          dragCol.remove(dragNode);
          desCellIndex = getSameColumn(dragNode, dropNode, dropCol, end);
        }
      }
      else
      {
        dragCol.remove(dragNode);
        desCellIndex = getDifferentColumn(dragNode, dropNode, dragCol, dropCol, end);
      }
      // set new model for ultralightClient
      getMultiSplitLayout().setModel(getRoot());

      if (desCellIndex != -1)
      {

        // Sends the component id, source column, destination column and destination cell to the
        // data model's updateAfterDnD call.
        getDataModel().invokeULC(1,
                "updateAfterDnD",
                new Object[] { componentId, srcColIndex, desColIndex, desCellIndex });
      }
      revalidate();
    }
  }

  /**
   * Returns all components on a column
   * 
   * @param columnIndex The Index of column
   * @return All components on the column, empty list if the column exists but have no none
   *         <code>null</code> components
   */
  public List<Component> getAllComponentsOnColumn(int columnIndex)
  {
    List<Component> result = new ArrayList<Component>();

    // columnIndex must name an existing column; the child at 2*index is cast to Split.
    Split colSplit = getColumnSplit(columnIndex);
    for (Node node : colSplit.getChildren())
    {
      if (node instanceof Leaf)
      {
        Component component = getMultiSplitLayout().getComponentForNode(node);
        // Leaves without a component, such as a new column's upper leaf, are skipped; the bottom
        // filler is included.
        if (component != null)
        {
          result.add(component);
        }
      }
    }
    return result;
  }

  public int getColumnCount()
  {
    int acc = 0;
    Split root = getRoot();
    List<Node> cols = root.getChildren();
    for (Node n : cols)
    {
      // Only Split children count, so dividers are ignored; two columns give three root children
      // but a count of 2.
      if (n instanceof Split)
        acc++;
    }
    return acc;
  }

  /**
   * Get the weight from column. Range: 0.0 - 1.0
   * 
   * @param columnIndex Index of column
   * @return weight of column
   */
  public double getColumnWeight(int columnIndex)
  {
    Split columnSplit = getColumnSplit(columnIndex);

    return columnSplit.getWeight();
  }

  /**
   * Set the weight from a column with index. Range:0.0-1.0 Example: CoumnCount = 4, [column0[1,
   * 0.25], column1[3, 0.25, 5, 0.25], column2[7, 0.25], column3[9, 0.25]]
   * 
   * @param columnIndex index of column
   * @param width new weigth. Range 0.0 - 1.0
   */
  public void setColumnWeight(int columnIndex, double width)
  {
    Split root = getRoot();
    List<Node> columnChildren = root.getChildren();
    Split columnSplit = getColumnSplit(columnIndex);

    // The weight is set on the column node itself; writing it back and calling setChildren
    // refreshes the layout and notifies listeners.
    columnSplit.setWeight(width);
    columnChildren.set(columnIndex * 2, columnSplit);

    setChildren(columnChildren);
  }

  /**
   * Set all columnWeights
   * 
   * @param weights all column Weights
   */
  public void setWeights(double... weights)
  {
    List<Node> children = getRoot().getChildren();
    // weights needs at least one entry per column; any extra entries are ignored.
    for (int i = 0; i < getColumnCount(); i++)
    {
      Node colSplit = children.get(i * 2);
      if (colSplit instanceof Split)
      {
        colSplit.setWeight(weights[i]);
      }
    }
    setChildren(children);
  }

  public int getMinColumnWidth()
  {
    int cols = getColumnCount();
    // Example: width 1000, divider 5 and 4 columns leave 1000 - 15 = 985, and 10 percent of that
    // is 98.
    int dividerSizes = getDividerSize() * (cols - 1);
    int minColumnWidth;
    int screenWidth = getWidth() - dividerSizes;

    minColumnWidth = (int) (screenWidth * 0.1);
    // From six columns on, half an equal share is used: 6 columns leave 975 and 975 / 12 gives 81.
    if (cols >= 6)
    {
      minColumnWidth = screenWidth / (2 * cols);
    }
    return minColumnWidth;
  }

  public Split getRoot()
  {
    return (Split) getMultiSplitLayout().getModel();
  }

  public void removeColumn(int columnIndex)
  {
    Split root = getRoot();

    List<Node> columnChildren = root.getChildren();
    // 0.1 is the weight handed to recalculateWeights when the root has at most one child and
    // nothing is removed.
    double removedWeight = 0.1;

    if (columnChildren.size() > 1)
    {
      Node removed = columnChildren.remove(columnIndex * 2);
      // Drops the divider in front of the removed column, or the one after it for the first column.
      columnChildren.remove((columnIndex == 0 ? 0 : columnIndex * 2 - 1));
      removedWeight = removed.getWeight();
    }

    // The remaining weights are divided by what is left. Example: weights 0.5, 0.25, 0.25 with the
    // first removed leave 0.5, so each becomes 0.25 / 0.5 = 0.5.
    List<Node> recalculatedColumns = recalculateWeights(columnChildren, removedWeight, false);
    setChildren(recalculatedColumns);
  }

  public void removeColumns(int numberOfRemovingColumns)
  {
    Split root = getRoot();

    List<Node> columnChildren = root.getChildren();
    int previousSize = columnChildren.size();

    for (int i = 0; i < numberOfRemovingColumns; ++i)
    {
      // Each pass removes two entries, so this is always the current last column. Example: 3
      // columns give size 5, so indexes 4 and then 2.
      int columnIndex = previousSize - 1 - i * 2;
      Node column = columnChildren.get(columnIndex);
      List<Node> childNode = ((Split) column).getChildren();

      // The last child of a column is its bottom leaf, which addColumns backed with a filler.
      Leaf bottomLeaf = (Leaf) childNode.get(childNode.size() - 1);
      super.remove(getMultiSplitLayout().getComponentForNode(bottomLeaf));

      for (Node node : childNode)
      {
        if (node instanceof Leaf)
        {
          Component component = getMultiSplitLayout().getComponentForNode(node);
          if (component != null)
          {
            // must be called only for portlets
            super.remove(component);
          }
        }
      }
      // The column goes first, then the divider in front of it. At least one column must remain,
      // because for the first column the divider index would be -1.
      columnChildren.remove(columnIndex);
      columnChildren.remove(columnIndex - 1);
    }

    // The root still holds the old columns, so updateWeights subtracts the removed count and gives
    // each remaining column an equal share.
    List<Node> recalculatedColumns = updateWeights(columnChildren, numberOfRemovingColumns, false);
    setChildren(recalculatedColumns);
  }

  public void removeLastColumn()
  {
    removeColumn(getColumnCount() - 1);
  }

  public void removeLeaf(String leafName)
  {
    Split root = getRoot();
    // Returns null for a name the layout doesn't know, in which case nothing changes.
    Node node = getMultiSplitLayout().getNodeForName(leafName);

    if (node != null)
    {
      Split column = node.getParent();
      Split tmpColumn = column;
      int index = tmpColumn.getChildren().indexOf(node);
      int size = tmpColumn.getChildren().size();
      // The leaf must not be the last child of its column, because its next sibling supplies the
      // divider height.
      int heightNodeAndDivider = node.getBounds().height + node.nextSibling().getBounds().height;

      // move up nodes and dividers which are on the right side of node
      for (int i = index + 2; i < size - 1; i++)
      {
        // Starts two past the removed node, skipping its own divider, and stops before the
        // column's last child.
        Node tmpNode = tmpColumn.getChildren().get(i);
        Rectangle boundRec = tmpNode.getBounds();
        // Example: a 200-pixel cell with a 5-pixel divider moves each following cell up by 205.
        tmpNode.setBounds(new Rectangle(boundRec.x, boundRec.y - heightNodeAndDivider,
                boundRec.width, boundRec.height));
      }
      tmpColumn.remove(node);
      root.replace(column, tmpColumn);
      // Resetting the model makes the layout pick up the shortened column.
      getMultiSplitLayout().setModel(root);
    }
  }

  public void setFloatingDivider(boolean enable)
  {
    getMultiSplitLayout().setFloatingDividers(enable);
  }

  private void fireNumberOfColumnChangedEvent()
  {
    // The list holds pairs of listener class and listener, so the loop steps by two and each
    // matching listener gets a new EventObject.
    Object[] listeners = listenerList.getListenerList();
    for (int i = 0; i < listeners.length; i += 2)
    {
      if (listeners[i] == NumberOfColumnChangedListener.class)
      {
        ((NumberOfColumnChangedListener) listeners[i + 1]).numberOfColumnChanged(new EventObject(this));
      }
    }
  }

  private String generateUniqueName()
  {
    // Random UUIDs give generated leaves names that won't collide with each other in the layout's
    // name lookup.
    return UUID.randomUUID().toString();
  }

  private Split getColumnSplit(int columnIndex)
  {
    return (Split) getRoot().getChildren().get(columnIndex * 2);
  }

  private int getDifferentColumn(Node dragNode,
          Node dropNode,
          Split dragCol,
          Split dropCol,
          Point point)
  {
    List<Node> dragChilds = new ArrayList<Node>(dragCol.getChildren());
    List<Node> dropChilds = new ArrayList<Node>(dropCol.getChildren());
    // Position of the target cell in a copy of the target column's children.
    int dropPos = dropChilds.indexOf(dropNode);

    Component comp = getMultiSplitLayout().getComponentForNode(dropNode);
    // Dropping on the bottom filler steps back one leaf-divider pair, so the cell lands before the
    // column's last two leaves, just as addLeaf appends.
    if (comp instanceof Box.Filler)
    {
      dropPos -= 2;
    }

    // If the point is at or below the target cell's vertical centre, the cell goes after it
    // instead.
    if (!(dropNode.getBounds().getCenterY() > point.getY()) && !(comp instanceof Box.Filler))
      dropPos += 2;

    Divider divider = new Divider();

    // The divider is inserted first, so the dragged node ends up before it.
    dropChilds.add(dropPos, divider);
    dropChilds.add(dropPos, dragNode);

    // Example: dropping in the lower half of the cell at index 0 gives dropPos 2 and cell 1.
    int desCellIndex = dropPos / 2;

    dragCol.setChildren(new ArrayList<Node>());
    dropCol.setChildren(new ArrayList<Node>());

    dragCol.setChildren(dragChilds); // set new cells for dragColumn
    dropCol.setChildren(dropChilds); // set new cells for dropColumn
    // The root gets its child list written back so both edited columns are installed.
    List<Node> splits = getRoot().getChildren();
    splits.set(splits.indexOf(dragCol), dragCol); // set new column node for dragColumn
    splits.set(splits.indexOf(dropCol), dropCol); // set new column node for dropColumn
    getRoot().setChildren(splits);

    return desCellIndex;
  }

  /**
   * Walks down through visible children whose bounds hold the point, and the first match wins. A
   * divider is neither a leaf nor a split, so a point on a divider gives null.
   */
  public Leaf getLeafAt(Node root, Point point)
  {
    if (root instanceof Leaf)
    {
      Leaf leaf = (Leaf) root;
      return leaf.getBounds().contains(point) ? leaf : null;
    }
    else if (root instanceof Split)
    {
      Split split = (Split) root;
      for (Node child : split.getChildren())
      {
        if (child.isVisible() && child.getBounds().contains(point))
        {
          return getLeafAt(child, point);
        }
      }
    }
    return null;
  }

  private int getSameColumn(Node dragNode, Node dropNode, Split col, Point point)
  {
    List<Node> childs = new ArrayList<Node>(col.getChildren());
    int dropPos = childs.indexOf(dropNode);

    Component comp = getMultiSplitLayout().getComponentForNode(dropNode);
    if (comp instanceof Box.Filler)
    {
      dropPos -= 2;
    }

    // Same rule as getDifferentColumn: at or below the centre means after the target, and the
    // filler case never moves down.
    if (!(dropNode.getBounds().getCenterY() > point.getY()) && !(comp instanceof Box.Filler))
      dropPos += 2;

    Divider divider = new Divider();

    childs.add(dropPos, divider);
    childs.add(dropPos, dragNode);

    // Two children per cell, so halving the list index gives the cell index reported to the data
    // model.
    int desCellIndex = dropPos / 2;

    col.setChildren(new ArrayList<Node>());
    col.setChildren(childs); // set new cells for column
    List<Node> splits = getRoot().getChildren();
    splits.set(splits.indexOf(col), col); // set new column node for column
    getRoot().setChildren(splits);

    return desCellIndex;
  }

  /**
   * Recalculate the weights of columns after removing/adding a column
   * 
   * @param children Children of node
   * @param lastWeight Weight of removing column
   * @param isAdded if a column is added
   * @return recalculated list of columns
   */
  private List<Node> recalculateWeights(List<Node> children, double lastWeight, boolean isAdded)
  {
    // create new child list
    List<Node> newChildren = new ArrayList<Node>();
    newChildren.addAll(children);
    // The root still holds the old columns, so for a removal the count is reduced by one.
    int numOfCol = (isAdded ? getColumnCount() : getColumnCount() - 1);
    double sumWeightOfRest = 1 - lastWeight;

    for (int i = 0; i < numOfCol; i++)
    {
      Node colSplit = newChildren.get(i * 2);
      if (colSplit instanceof Split)
      {
        double oldWeight = colSplit.getWeight();
        // Adding scales each weight down by what is left; removing scales it up. Example: a weight
        // of 0.25 with 0.5 left becomes 0.5 on removal.
        double newWeight = (isAdded ? oldWeight * sumWeightOfRest : oldWeight / sumWeightOfRest);
        colSplit.setWeight(newWeight);
      }
    }
    return newChildren;
  }

  /**
   * Same scaling as the version above, but for several columns at once.
   */
  private List<Node> recalculateWeights(List<Node> children,
          int numberOfChangingColumn,
          double lastWeight,
          boolean isAdded)
  {
    List<Node> newChildren = new ArrayList<Node>();
    newChildren.addAll(children);
    int numOfCol = (isAdded ? getColumnCount() : getColumnCount() - numberOfChangingColumn);
    double sumWeightOfRest = 1 - lastWeight;

    for (int i = 0; i < numOfCol; i++)
    {
      Node colSplit = newChildren.get(i * 2);
      if (colSplit instanceof Split)
      {
        double oldWeight = colSplit.getWeight();
        double newWeight = (isAdded ? oldWeight * sumWeightOfRest : oldWeight / sumWeightOfRest);
        colSplit.setWeight(newWeight);
      }
    }
    return newChildren;
  }

  private List<Node> updateWeights(List<Node> children, int numberOfColumnChanged, boolean isAdded)
  {
    List<Node> newChildren = new ArrayList<Node>();
    newChildren.addAll(children);
    // Example: 4 columns with 2 removed give 2 expected columns and a weight of 0.5 each.
    int expectedColumns = isAdded ? getColumnCount() + numberOfColumnChanged
            : getColumnCount() - numberOfColumnChanged;
    double expectedWeight = 1.0 / expectedColumns;

    for (int i = 0; i < expectedColumns; i++)
    {
      Node colSplit = newChildren.get(i * 2);
      if (colSplit instanceof Split)
      {
        colSplit.setWeight(expectedWeight);
      }
    }
    return newChildren;
  }

  /**
   * Every structural change goes through here: install the list, reset the model, notify
   * listeners, then revalidate.
   */
  private void setChildren(List<Node> columnChildren)
  {
    Split root = getRoot();
    root.setChildren(columnChildren);
    getMultiSplitLayout().setModel(root);
    fireNumberOfColumnChangedEvent();
    revalidate();
  }

  /**
   * Called whenever the root's child list is replaced and when the pane becomes showing, not only
   * when the column count changes.
   */
  public interface NumberOfColumnChangedListener extends EventListener
  {
    public void numberOfColumnChanged(EventObject event);
  }

  /**
   * Paints the pane, then paints each child again at its own offset through a Graphics that is
   * translated and clipped to the child.
   */
  public void paintCustom(Graphics g)
  {
    super.paint(g);

    for (Component comp : this.getComponents())
    {
      if (comp instanceof JXLayer)
      {
        // A layer's view must be a container whose first child is a VTitleBar and which has at
        // least three children; the third is the portlet content.
        Container portletPane = (Container) ((JXLayer) comp).getView();

        // ------------------------- BasicGridBagLayoutPane --------------------------

        Graphics g2;

        VTitleBar title = (VTitleBar) portletPane.getComponent(0);
        Component portlet = portletPane.getComponent(2);

        // --------------- paint BasicGridBagLayoutPane ----------------
        Point p = SwingUtilities.convertPoint(portletPane, new Point(), this);
        // create(x, y, w, h) moves the origin to the child and clips to its size; each copy is
        // disposed after use.
        g2 = g.create(p.x, p.y, portletPane.getWidth(), portletPane.getHeight());
        if (portletPane.getBackground() != null)
        {
          g2.setColor(portletPane.getBackground());
          g2.fillRect(0, 0, portletPane.getWidth(), portletPane.getHeight());
        }
        portletPane.paint(g2);
        g2.dispose();

        // title-------------------------------------------------

        p = SwingUtilities.convertPoint(title, new Point(), this);
        g2 = g.create(p.x, p.y, title.getWidth(), title.getHeight());
        if (title.getBackground() != null)
        {
          g2.setColor(title.getBackground());
          g2.fillRect(0, 0, title.getWidth(), title.getHeight());
        }
        title.paint(g2);
        g2.dispose();

        // portlet--------------------------------------------------
        if (portlet.isVisible())
        {
          // Hidden portlet content is skipped, so only the pane and its title bar are drawn.
          p = SwingUtilities.convertPoint(portlet, new Point(), this);
          g2 = g.create(p.x, p.y, portlet.getWidth(), portlet.getHeight());
          if (portlet.getBackground() != null)
          {
            g2.setColor(portlet.getBackground());
            g2.fillRect(0, 0, portlet.getWidth(), portlet.getHeight());
          }
          portlet.paint(g2);
          g2.dispose();
        }
      }
      else
      {
        // Other children, such as fillers, are painted without filling their background first.
        Point p = SwingUtilities.convertPoint(comp, new Point(), this);
        Graphics g2 = g.create(p.x, p.y, comp.getWidth(), comp.getHeight());
        comp.paint(g2);
        g2.dispose();
      }
    }
  }

  public Component nextComponentInColumn(Component comp)
  {
    // Looks up the next cell by walking the column model rather than by screen position.
    Node curNode = getMultiSplitLayout().getNodeForComponent(comp);
    // Is a empty container/panel in portlet
    if (curNode == null)
    {
      // An empty panel inside a portlet has no node of its own, so the node comes from its parent;
      // one of the two must be in the layout.
      curNode = getMultiSplitLayout().getNodeForComponent(comp.getParent());
    }
    Node nextNode = curNode.nextSibling();

    if (nextNode != null)
    {
      // Skips the divider to reach the next leaf.
      nextNode = nextNode.nextSibling();
      Component result = getMultiSplitLayout().getComponentForNode(nextNode);
      // so that no error occurs if the portlet is closed
      if (result == null)
      {
        // A leaf without a component is skipped by moving one more divider and leaf further down.
        nextNode = nextNode.nextSibling();
        if (nextNode != null)
        {
          result = getMultiSplitLayout().getComponentForNode(nextNode.nextSibling());
        }
      }
      // when the component is a JXLayer, skip JXLayer
      if (result instanceof JXLayer)
      {
        // Callers get the view inside a layer, not the layer itself.
        result = ((JXLayer) result).getView();
      }

      return result;
    }
    else
    {
      // Null means the component's cell is the last in its column.
      return null;
    }
  }

  public Component previousComponentInColumn(Component comp)
  {
    // Mirror of nextComponentInColumn, walking toward the top of the column.
    Node curNode = getMultiSplitLayout().getNodeForComponent(comp);
    // Is a empty container/panel in portlet
    if (curNode == null)
    {
      curNode = getMultiSplitLayout().getNodeForComponent(comp.getParent());
    }
    Node prevNode = curNode.previousSibling();

    if (prevNode != null)
    {
      prevNode = prevNode.previousSibling();
      Component result = getMultiSplitLayout().getComponentForNode(prevNode);

      // so that no error occurs if the portlet is closed
      if (result == null)
      {
        // A leaf without a component is skipped by moving one more divider and leaf further up.
        prevNode = prevNode.previousSibling();
        if (prevNode != null)
        {
          result = getMultiSplitLayout().getComponentForNode(prevNode.previousSibling());
        }
      }
      // when the component is a JXLayer, skip JXLayer
      if (result instanceof JXLayer)
      {
        result = ((JXLayer) result).getView();
      }
      return result;
    }
    else
    {
      // Null means the component's cell is the first in its column.
      return null;
    }
  }
}
