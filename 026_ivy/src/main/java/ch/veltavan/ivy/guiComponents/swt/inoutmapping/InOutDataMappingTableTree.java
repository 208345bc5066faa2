/*
 * Shows an InOutMappingModel as a five-column JFace tree: the process attribute name, three check
 * columns (In, Out, UI) drawn as state icons, and an editable field name. The content provider
 * walks InOutMappingNode parent and child links from the model's root node. Label providers read
 * each node's mapping states. One editing-support class, keyed by column id, reads and writes the
 * node and then refreshes the whole viewer. A mouse-move listener shows a hand cursor over cells
 * the node reports as editable, and resize listeners stretch the last column over the width that
 * is left. Callers construct the widget and then pass a model to setMappingModel; dispose releases
 * the cursors and the red colour.
 */
package ch.veltavan.ivy.guiComponents.swt.inoutmapping;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.SwtColorConstants;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingNode;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingNode.MappingState;
import ch.veltavan.swt.editors.FastTextCellEditor;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.validation.ValidationResult;
import ch.veltavan.validation.ValidationResultBuilder;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class InOutDataMappingTableTree extends Composite {
  /**
   * Used as the starting width of the attribute and field-name columns, and also as the minimum
   * width that fillLastColumn will give the last column.
   */
  private static final int DEFAULT_COLUMN_SIZE = 200;
  private static final int CHECKBOX_COLUMN_SIZE = 37;

  private static final String OUT_COLUMN_NAME = "Out";
  private static final String IN_COLUMN_NAME = "In";

  /**
   * The target artifact's name is appended at each use site, so the text ends with a trailing
   * space.
   */
  private static final String FIELD_NAME_COLUMN_TOOL_TIP = "Name of the internal data class field on the created ";
  private static final String ATTRIBUTE_COLUMN_TOOL_TIP = "Attributes of the calling process";


  /**
   * These ids must match the order in which createMappingTree adds the columns. The mouse listener
   * compares them with ViewerCell.getColumnIndex(), and setVisibilityOfUiColumn uses UI_COLUMN_ID
   * directly as a tree column index.
   */
  private static final int ATTRIBUTE_COLUMN_ID = 0;
  private static final int IN_COLUMN_ID = 1;
  private static final int OUT_COLUMN_ID = 2;
  private static final int UI_COLUMN_ID = 3;
  private static final int FIELD_NAME_COLUMN_ID = 4;



  private TreeViewer mappingTreeViewer;
  /**
   * grayColor is a system colour owned by the display and is not disposed here; redColor is
   * allocated by this widget and is released in disposeColors.
   */
  private Color grayColor;
  private Color redColor;
  private Cursor pointerCursor;
  private Cursor arrowCursor;
  private InOutMappingEditingSupport fieldNamesEditingSupport;
  /**
   * Only its artifact name is used, in the column tool tips and in the per-cell tool tip texts.
   */
  private final InOutMappingTargetArtifact targetArtifact;

  public InOutDataMappingTableTree(Composite parent, InOutMappingTargetArtifact targetArtifact) {
    super(parent, SWT.NONE);

    this.targetArtifact = targetArtifact;

    setLayout(new FillLayout());

    // Cursors and colours are created before the tree so they already exist when the listeners and
    // label providers first use them.
    createCursors();
    createColors();
    createMappingTree();
  }

  /**
   * The model is handed straight to the viewer as input. expandToLevel(2) opens the root row so
   * its direct children are visible without a click.
   */
  public void setMappingModel(InOutMappingModel inOutMappingModel) {
    mappingTreeViewer.setInput(inOutMappingModel);
    mappingTreeViewer.expandToLevel(2);
  }

  /**
   * Hides the column by giving it zero width and making it non-resizable rather than removing it,
   * so the column indices stay equal to the id constants. The last column is then refitted so it
   * absorbs, or gives back, the 37 pixels.
   */
  public void setVisibilityOfUiColumn(boolean visible) {
    final Tree tree = mappingTreeViewer.getTree();
    tree.getColumn(UI_COLUMN_ID).setWidth(visible ? CHECKBOX_COLUMN_SIZE : 0);
    tree.getColumn(UI_COLUMN_ID).setResizable(visible);
    fillLastColumn();
  }

  /**
   * The widget's own resources are released before super.dispose() tears down the tree.
   */
  @Override
  public void dispose() {
    disposeCursors();
    disposeColors();
    super.dispose();
  }

  private void createColors() {
    grayColor = getDisplay().getSystemColor(SWT.COLOR_GRAY);
    redColor = new Color(getDisplay(), SwtColorConstants.BG_COLOR_ERROR);
  }

  private void disposeColors() {
    redColor.dispose();
  }

  private void createCursors() {
    pointerCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
    arrowCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
  }

  private void disposeCursors() {
    pointerCursor.dispose();
    arrowCursor.dispose();
  }

  /**
   * The calls that add the columns fix their indices, so their order must follow the *_COLUMN_ID
   * constants. The content provider is set here, but rows appear only after setMappingModel
   * supplies an input.
   */
  private void createMappingTree() {
    mappingTreeViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    mappingTreeViewer.getTree().setHeaderVisible(true);
    mappingTreeViewer.getTree().setLinesVisible(true);

    addAttributeColumn();
    addCheckboxColumn( // IN
            IN_COLUMN_NAME,
            "Check this column if you want to use this field as an input parameter",
            IN_COLUMN_ID,
            new InColumnLabelProvider());
    addCheckboxColumn( // OUT
            OUT_COLUMN_NAME,
            "Check this column if you want to use this field as an output parameter",
            OUT_COLUMN_ID,
            new OutColumnLabelProvider());
    addCheckboxColumn( // UI
            "UI",
            "Check this column if you want to add a UI component on the User Dialog so that users can edit the process data attribute.",
            UI_COLUMN_ID,
            new UiColumnLabelProvider());
    addFieldNameColumn();

    // Without this call, the getToolTipText overrides in the label providers would never be shown
    // as per-cell tool tips.
    ColumnViewerToolTipSupport.enableFor(mappingTreeViewer);

    mappingTreeViewer.getTree().addMouseMoveListener(new MappingMouseMoveListener());

    // One listener instance is shared by the tree and by every column, so its reentrancy flag
    // covers resizes coming from either source.
    final ResizeLastColumnListener resizeLastColumnListener = new ResizeLastColumnListener();
    mappingTreeViewer.getTree().addControlListener(
            resizeLastColumnListener);

    // This loop runs after all five columns exist, so each of them gets the listener.
    for (var column : mappingTreeViewer.getTree().getColumns()) {
      column.addControlListener(resizeLastColumnListener);
    }

    mappingTreeViewer.setContentProvider(new MappingModelContentProvider());
  }

  private void addAttributeColumn() {
      final var attributeColumn = new TreeViewerColumn(mappingTreeViewer, SWT.LEFT);
      attributeColumn.getColumn().setAlignment(SWT.LEFT);
      attributeColumn.getColumn().setText("Process Attribute");
      attributeColumn.getColumn().setToolTipText(ATTRIBUTE_COLUMN_TOOL_TIP);
      attributeColumn.getColumn().setWidth(DEFAULT_COLUMN_SIZE);
      attributeColumn.setLabelProvider(new AttributeColumnLabelProvider());
  }

  /**
   * Each check column gets its own CheckboxCellEditor and its own editing-support instance. The
   * columnId decides which node property is read and written.
   */
  private void addCheckboxColumn(String columnName, String toolTipText, int columnId, ColumnLabelProvider columnLabelProvider) {
    final TreeViewerColumn column = new TreeViewerColumn(mappingTreeViewer, SWT.LEFT);
    column.getColumn().setAlignment(SWT.LEFT);
    column.getColumn().setText(columnName);
    column.getColumn().setToolTipText(toolTipText);
    column.getColumn().setWidth(CHECKBOX_COLUMN_SIZE);
    column.setLabelProvider(columnLabelProvider);

    // CheckboxCellEditor shows no control of its own; activating the cell flips the boolean value,
    // which the editing support then writes back.
    final CheckboxCellEditor inEditor = new CheckboxCellEditor(mappingTreeViewer.getTree());
    EditingSupport edit = new InOutMappingEditingSupport(mappingTreeViewer, inEditor, columnId);
    column.setEditingSupport(edit);
  }

  private void addFieldNameColumn() {
    final TreeViewerColumn nameColumn = new TreeViewerColumn(mappingTreeViewer, SWT.LEFT);
    nameColumn.getColumn().setAlignment(SWT.LEFT);
    nameColumn.getColumn().setText("Field Name");
    // The tool tip is built once, at creation, from the artifact name.
    nameColumn.getColumn().setToolTipText(FIELD_NAME_COLUMN_TOOL_TIP + targetArtifact.getArtifactName());
    nameColumn.getColumn().setWidth(DEFAULT_COLUMN_SIZE);
    nameColumn.setLabelProvider(new FieldNameColumnLabelProvider());

    FastTextCellEditor editor = new FastTextCellEditor(mappingTreeViewer.getTree());
    fieldNamesEditingSupport = new InOutMappingEditingSupport(mappingTreeViewer, editor, FIELD_NAME_COLUMN_ID);
    nameColumn.setEditingSupport(fieldNamesEditingSupport);
  }


  /**
   * Adapts the model to the tree. The input contributes only its root node, and every other
   * question is delegated to the node's own parent and child links.
   */
  private static class MappingModelContentProvider implements ITreeContentProvider {

    @Override
    public void dispose() {
      // do nothing
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // do nothing
    }

    @Override
    public Object[] getElements(Object inputElement) {
      // The root node itself becomes the single top-level row, so its name appears as the first
      // attribute row.
      return new Object[] {((InOutMappingModel) inputElement).getRootNode()};
    }

    @Override
    public Object[] getChildren(Object parentElement) {
      return toInOutMappingNode(parentElement).getChildren();
    }

    @Override
    public Object getParent(Object element) {
      return toInOutMappingNode(element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
      return toInOutMappingNode(element).hasChildren();
    }

  }

  /**
   * Template for the three check columns. Subclasses choose which MappingState to read and may
   * swap icons. MAPPING_NOT_POSSIBLE shows no icon, and getText returns null, so the cell shows
   * only an icon.
   */
  private static abstract class MappingStateLabelProvider extends ColumnLabelProvider {

    @Override
    public Image getImage(Object element) {
      var node = toInOutMappingNode(element);
      final MappingState mappingState = getMappingState(node);

      // A switch expression over the enum without a default must cover every constant, so adding a
      // MappingState constant fails compilation until a case is added here.
      return switch (mappingState) {
        case MAPPING_NOT_POSSIBLE -> getMappingNotPossibleIcon();
        case NOT_MAPPED -> getNotMappedIcon();
        case MAPPED -> getMappedIcon();
        case PARENT_MAPPED -> getParentMappedIcon();
      };
    }

    @Override
    public String getText(Object element) {
      return null;
    }

    protected Image getMappingNotPossibleIcon() {
      return null;
    }

    protected Image getNotMappedIcon() {
      return IconFactory.get().getCheckBoxUnchecked(Size.SIZE_16);
    }

    protected Image getMappedIcon() {
      return IconFactory.get().getArrowRightGreen(Size.SIZE_16);
    }

    protected Image getParentMappedIcon() {
      return IconFactory.get().getArrowRightGreenWatermark(Size.SIZE_16);
    }

    protected abstract MappingState getMappingState(InOutMappingNode node);

  }

  /**
   * Reads the node's In state and keeps the base class's right-pointing arrows, which stand for
   * calling process to target.
   */
  private class InColumnLabelProvider extends MappingStateLabelProvider {

    @Override
    protected MappingState getMappingState(InOutMappingNode node) {
      return node.getInMappingState();
    }

    @Override
    public String getToolTipText(Object element) {
      var node = toInOutMappingNode(element);
      // Returning null for MAPPING_NOT_POSSIBLE means no tool tip is shown for that cell.
      return switch (node.getInMappingState()) {
        case MAPPING_NOT_POSSIBLE -> null;
        case NOT_MAPPED -> "Click to transfer the value from the calling process to the " + targetArtifact.getArtifactName() + " (" + node.getAttributePath() + " -> " + node.getFieldName() +").";
        case MAPPED -> "Transfers the value from the calling process to the " + targetArtifact.getArtifactName()  + " (" + node.getAttributePath() + " -> " + node.getFieldName() +").";
        case PARENT_MAPPED -> "The value of this calling process attribute will already be transfered to the " + targetArtifact.getArtifactName() + " because the parent attribute is already transfered.";
      };
    }
  }

  /**
   * Reads the Out state and swaps in left-pointing arrows, matching the direction from the target
   * back to the calling process.
   */
  private class OutColumnLabelProvider extends MappingStateLabelProvider {

    @Override
    protected MappingState getMappingState(InOutMappingNode node) {
      return node.getOutMappingState();
    }

    @Override
    protected Image getMappedIcon() {
      return IconFactory.get().getArrowLeftGreen(Size.SIZE_16);
    }

    @Override
    protected Image getParentMappedIcon() {
      return IconFactory.get().getArrowLeftGreenWatermark(Size.SIZE_16);
    }

    @Override
    public String getToolTipText(Object element) {
      var node = toInOutMappingNode(element);
      return switch (node.getOutMappingState()) {
        case MAPPING_NOT_POSSIBLE -> null;
        case NOT_MAPPED -> "Click to transfer the value from the " + targetArtifact.getArtifactName() + " to calling process ("+ node.getAttributePath() + " <- " + node.getFieldName() +").";
        case MAPPED -> "Transfers the value from the " + targetArtifact.getArtifactName() + " to the calling process ("+ node.getAttributePath() + " <- " + node.getFieldName() +").";
        case PARENT_MAPPED -> "The value of this " + targetArtifact.getArtifactName() + " field will already be transfered to the calling process because the parent field is already transfered.";
      };
    }

  }

  /**
   * Only the mapped icon is overridden. A parent-mapped UI cell still shows the base class's
   * right-arrow watermark, but it gets no tool tip.
   */
  private class UiColumnLabelProvider extends MappingStateLabelProvider {

    @Override
    protected MappingState getMappingState(InOutMappingNode node) {
      return node.getUiMappingState();
    }

    @Override
    protected Image getMappedIcon() {
      return IconFactory.get().getElementEdit(Size.SIZE_16);
    }

    @Override
    public String getToolTipText(Object element) {
      var node = toInOutMappingNode(element);
      return switch (node.getUiMappingState()) {
        // This cell has no icon, but it still gets a tool tip that explains the prerequisite.
        case MAPPING_NOT_POSSIBLE -> "You have to click on the 'In' or 'Out' column first before you can edit this column.";
        case NOT_MAPPED -> "Click to create a user interface on the " + targetArtifact.getArtifactName() +
                " to edit the value of the calling process attribute '" + node.getAttributePath() + "'.";
        case MAPPED -> "A user interface on the " + targetArtifact.getArtifactName() + " is created to edit the value of the calling process attribute '" + node.getAttributePath() + "'.";
        case PARENT_MAPPED -> null;
      };
    }

  }

  /**
   * A node with children gets the plural attributes icon, and a leaf gets the single attribute
   * icon. The tool tip is the same for every row.
   */
  private static class AttributeColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public Image getImage(Object element) {
      var node = toInOutMappingNode(element);
      if (node.hasChildren()) {
        return IconFactory.get().getAttributes16();
      }
      return IconFactory.get().getAttribute16();
    }

    @Override
    public String getText(Object element) {
      return toInOutMappingNode(element).getAttributeName();
    }

    @Override
    public String getToolTipText(Object element) {
      return ATTRIBUTE_COLUMN_TOOL_TIP;
    }
  }

  private class FieldNameColumnLabelProvider extends ColumnLabelProvider {

    /**
     * Nodes whose field name cannot be edited show an empty cell rather than their name.
     */
    @Override
    public String getText(Object element) {
      var inOutMappingNode = toInOutMappingNode(element);
      return inOutMappingNode.isFieldNameEditable() ? inOutMappingNode.getFieldName() : "";
    }

    /**
     * Gray text marks an unmodified field name; the default foreground appears once
     * isFieldNameModified reports a change.
     */
    @Override
    public Color getForeground(Object element) {
      if (toInOutMappingNode(element).isFieldNameModified()) {
        return super.getForeground(element);
      }
      return grayColor;
    }

    /**
     * A red background flags a name that fails validation. The tool tip below then lists the
     * reasons.
     */
    @Override
    public Color getBackground(Object element) {
      var inOutMappingNode = toInOutMappingNode(element);
      if (inOutMappingNode.isFieldNameValid()) {
        return super.getBackground(element);
      }
      return redColor;
    }


    @Override
    public String getToolTipText(Object element) {
      var inOutMappingNode = toInOutMappingNode(element);
      if (inOutMappingNode.isFieldNameValid()) {
        return FIELD_NAME_COLUMN_TOOL_TIP + targetArtifact.getArtifactName();
      }
      // The node adds its own validation messages to the builder, and the built result is
      // formatted as the tool tip text.
      ValidationResultBuilder builder = ValidationResult.build();
      inOutMappingNode.addFieldNameValidationMessages(builder);
      return builder.toResult().toToolTipString();
    }
  }


  /**
   * One class serves the In, Out, UI and field-name columns. canEdit, getValue and setValue all
   * dispatch on the same columnId, and any other id, such as the attribute column's 0, is never
   * editable.
   */
  private static class InOutMappingEditingSupport extends EditingSupport {

    private final CellEditor editor;
    private final int columnId;

    public InOutMappingEditingSupport(TreeViewer viewer, CellEditor editor, int columnId) {
      super(viewer);
      this.editor = editor;
      this.columnId = columnId;
    }

    @Override
    protected boolean canEdit(Object element) {
      return switch (columnId) {
        case IN_COLUMN_ID -> toInOutMappingNode(element).isInEditable();
        case OUT_COLUMN_ID -> toInOutMappingNode(element).isOutEditable();
        case UI_COLUMN_ID -> toInOutMappingNode(element).isUiEditable();
        case FIELD_NAME_COLUMN_ID -> toInOutMappingNode(element).isFieldNameEditable();
        default -> false;
      };
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
      return editor;
    }

    @Override
    protected Object getValue(Object element) {
      return switch (columnId) {
        case IN_COLUMN_ID -> toInOutMappingNode(element).isIn();
        case OUT_COLUMN_ID -> toInOutMappingNode(element).isOut();
        case UI_COLUMN_ID -> toInOutMappingNode(element).isUi();
        case FIELD_NAME_COLUMN_ID -> toInOutMappingNode(element).getFieldName();
        default -> null;
      };
    }

    @Override
    protected void setValue(Object element, Object value) {
      switch (columnId) {
        // The boolean casts rely on the column's editor being the CheckboxCellEditor, whose value
        // is a Boolean; the field-name column takes the editor's value through toString.
        case IN_COLUMN_ID -> toInOutMappingNode(element).setIn((boolean) value);
        case OUT_COLUMN_ID -> toInOutMappingNode(element).setOut((boolean) value);
        case UI_COLUMN_ID -> toInOutMappingNode(element).setUi((boolean) value);
        case FIELD_NAME_COLUMN_ID -> toInOutMappingNode(element).setFieldName(value.toString());
        default -> {
          // do nothing
        }
      }

      // Refreshes the whole viewer rather than just this element, because changing one node can
      // change the states and icons shown on other rows.
      getViewer().refresh();
    }
  }

  /**
   * Switches the cursor between hand and arrow according to whether the cell under the mouse would
   * accept an edit, using the same editability checks as the editing support.
   */
  private class MappingMouseMoveListener implements MouseMoveListener {

    @Override
    public void mouseMove(MouseEvent e) {
      final ViewerCell cell = mappingTreeViewer.getCell(new Point(e.x, e.y));
      final Shell shell = mappingTreeViewer.getTree().getShell();
      // The cursor is reset to the arrow on every move before the check, so leaving an editable
      // cell, or every cell, restores it. Because the cursor is set on the shell, it affects the
      // whole window.
      shell.setCursor(arrowCursor);

      if (cell == null) {
        return;
      }

      var node = toInOutMappingNode(cell.getElement());
      boolean isCellEditable = false;
      switch (cell.getColumnIndex()) {
        case ATTRIBUTE_COLUMN_ID -> isCellEditable = false;
        case IN_COLUMN_ID -> isCellEditable = node.isInEditable();
        case OUT_COLUMN_ID -> isCellEditable = node.isOutEditable();
        case UI_COLUMN_ID -> isCellEditable = node.isUiEditable();
        case FIELD_NAME_COLUMN_ID -> isCellEditable = node.isFieldNameEditable();
        default -> {
        }
      }

      if (isCellEditable) {
        shell.setCursor(pointerCursor);
      }
    }
  }


  /**
   * fillLastColumn resizes the last column, and that fires this same listener again, since it is
   * registered on every column. The flag stops that nested call from recursing.
   */
  public class ResizeLastColumnListener extends ControlAdapter {
    private boolean isAlreadyFilling;

    @Override
    public void controlResized(ControlEvent e) {
      if (!isAlreadyFilling) {
        isAlreadyFilling = true;
        try {
          fillLastColumn();
        } finally {
          isAlreadyFilling = false;
        }
      }
    }
  }

  /**
   * Gives the last column whatever client width the other columns leave free, but only if that is
   * at least DEFAULT_COLUMN_SIZE. For example, with a client width of 600 and columns of
   * 200+37+37+37=311, the field-name column becomes 289. With a width of 450 the remainder is 139,
   * so the column keeps its width and the tree scrolls horizontally instead.
   */
  private void fillLastColumn() {
    Tree tree = mappingTreeViewer.getTree();
    int columnsWidth = 0;

    for (int i = 0; i < tree.getColumnCount() - 1; ++i) {
      columnsWidth += tree.getColumn(i).getWidth();
    }

    TreeColumn lastColumn = tree.getColumn(tree.getColumnCount() - 1);
    Rectangle area = tree.getClientArea();
    int width = area.width - columnsWidth;

    if (width >= DEFAULT_COLUMN_SIZE) {
        lastColumn.setWidth(width);
    }
  }


  /**
   * Every tree element is expected to be an InOutMappingNode; any other object throws
   * ClassCastException here.
   */
  private static InOutMappingNode toInOutMappingNode(Object element) {
    return (InOutMappingNode) element;
  }

  /**
   * Runs the widget on its own in a test shell with a small sample tree.
   */
  public static void main(String[] args) {
    RootTestShell.run(InOutDataMappingTableTree::createTestTree);
  }


  private static InOutDataMappingTableTree createTestTree(Shell shell) {
    // Each node registers itself under the parent passed to its constructor, which builds data →
    // person(name, surname) and company(name) without storing the leaf references.
    InOutDataMappingTableTree inOutDataMappingTableTree = new InOutDataMappingTableTree(shell, InOutMappingTargetArtifact.USER_DIALOG);
    InOutMappingNode root = new InOutMappingNode("data", String.class.getName(), null);
    InOutMappingNode person = new InOutMappingNode("person", String.class.getName(), root);
    new InOutMappingNode("name", String.class.getName(), person);
    new InOutMappingNode("surname", String.class.getName(), person);

    InOutMappingNode company = new InOutMappingNode("company", String.class.getName(), root);
    new InOutMappingNode("name", String.class.getName(), company);

    // The model is created from the finished root, and setMappingModel then shows and expands it.
    InOutMappingModel model = new InOutMappingModel(root);
    inOutDataMappingTableTree.setMappingModel(model);

    inOutDataMappingTableTree.setLayoutData(new GridData(1808));
    return inOutDataMappingTableTree;
  }

}
