/*
 * Edits inscription mappings in a three-column tree of attribute, type and expression, where only
 * the expression column (index 2) can be edited, through an IvyScript cell editor. One shared
 * scriptModel gets each node's required return type when editing starts and supplies the project
 * for Javadoc tooltips. setRootItem expands the first levels plus every branch that holds
 * successor data. setValidationState resets all results, merges messages into nodes addressed by
 * dotted left-side paths, then refreshes. A custom cell navigator holds back keyboard traversal
 * while the content assist pop-up is open.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.mapping;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyClassIconProvider;
import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptInscriptionTreeNode;
import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptTreeNode;
import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptVariableTreeNode;
import ch.veltavan.ivy.guiComponents.completors.JavadocTooltipProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog.IvyScriptCellEditor;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;
import ch.veltavan.swt.editors.AbstractColumnViewerCellNavigator;
import ch.veltavan.swt.editors.AbstractTreeViewerCellNavigator;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.table.AbstractTypedViewerColumn;
import ch.veltavan.swt.tree.TreeTableComposite;
import ch.veltavan.swt.tree.TypedTreeViewerColumn;
import ch.veltavan.ui.model.validation.ValidationState;
import ch.veltavan.validation.ValidationResult;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * a tree editor for inscription mappings
 *
 */
public class MappingTreeTable extends TreeTableComposite<IvyScriptInscriptionTreeNode>
{

  public final TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> attributeColumn;
  public final TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> typeColumn;
  public final TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> expressionColumn;
  /**
   * One model serves every expression editor, and it is changed per edit by setRequiredReturnType,
   * so it always reflects the node last opened.
   */
  public final IvyScriptEditorModel scriptModel = new IvyScriptEditorModel();
  /**
   * Read by the attribute image provider on each render, so setMode affects icons drawn
   * afterwards.
   */
  private IvyClassIconProvider.Mode mode = IvyClassIconProvider.Mode.PROCESS_DATA;
  private MappingTreeTableCellNavigator cellNavigator;
  private Consumer<IvyScriptEditorBuilder> cellEditorModifier;

  public MappingTreeTable(Composite parent, int style)
  {
    super(parent, style);

    // Creation order fixes the column indexes to attribute 0, type 1, expression 2; the
    // navigator's isCellEditable relies on expression being index 2.
    this.attributeColumn = createAttributeColumn();
    this.typeColumn = createTypeColumn();
    this.expressionColumn = createExpressionColumn();
  }

  private TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> createExpressionColumn()
  {
    // The getter runs when editing starts and sets the node's type as the required return type
    // before handing the expression to the editor.
    Function<IvyScriptInscriptionTreeNode, Object> get = node ->
    {
      scriptModel.setRequiredReturnType(node.getType());
      return node.getExpression();
    };
    Consumer<AbstractTypedViewerColumn.Edited<IvyScriptInscriptionTreeNode>> set =
            edit -> edit.element.setExpression(edit.value.toString());
    return addColumn("Expression", new ColumnWeightData(60), 2)
            .withExtendedValidator(IvyScriptInscriptionTreeNode::getValidationResult)
            .withTextFont(target -> IvyScriptEditor.getDefaultCodeFont())
            .withTextProvider(IvyScriptInscriptionTreeNode::getExpression)
            .withEditingSupport(this::createExpressionEditor, get, set)
            .withToolTipProvider(this::getToolTip);
  }

  private TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> createAttributeColumn()
  {
    TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> column = this.addColumn("Attribute", new ColumnWeightData(20));
    // The provider is built with this table so its bold font is derived from the table's font.
    column.setLabelProvider(new BoldColumnLabelProvider(this));
    column.withImageProvider(node -> IvyClassIconProvider.getIconSWT(node.getType(), mode));
    // A row is shown as invalid when any successor of the node has an error.
    column.withValidator(node -> !node.hasSuccessorError());
    column.withTextProvider(node -> node.getName());
    column.withToolTipProvider(this::getToolTip);
    return column;
  }

  private String getToolTip(IvyScriptInscriptionTreeNode node)
  {
    IHelpTextProvider helpTextProvider = node.getHelpTextProvider();
    // Nodes without a help text provider get an empty tooltip.
    if (helpTextProvider == null)
    {
      return "";
    }
    // A new Javadoc provider is built for every tooltip request from the script model's project,
    // so that project must be set before tooltips are shown.
    JavadocTooltipProvider helpProvider = new JavadocTooltipProvider(scriptModel.getIvyProject().project());
    return helpTextProvider.getHelpText(helpProvider);
  }

  private TypedTreeViewerColumn<IvyScriptInscriptionTreeNode> createTypeColumn()
  {
    // The tooltip shows the meta type's full name, or an empty string when the node has no visible
    // type, while the cell text shows the simple name.
    Function<IvyScriptInscriptionTreeNode, String> fullQualifiedName = 
            node -> node.getVisibleType().map(type -> type.getMetaType().getName()).orElse("");
    return this.addColumn("Type", new ColumnWeightData(20))
            .withToolTipProvider(fullQualifiedName)
            .withTextProvider(IvyScriptVariableTreeNode::getSimpleVisibleTypeName);
  }

  @Override
  public void setRootItem(IvyScriptInscriptionTreeNode rootItem)
  {
    // The auto-expand level is set before super.setRootItem so it is already in effect when the
    // root is installed.
    getViewer().setAutoExpandLevel(2);
    super.setRootItem(rootItem);
    expandNodesWithValue(rootItem);
  }

  /**
   * Recurses only into children with successor data, expanding each such child by one level, so
   * branches without data stay collapsed.
   */
  private void expandNodesWithValue(IvyScriptTreeNode rootItem)
  {
    for (IvyScriptTreeNode child : rootItem.getChildren())
    {
      if (child.hasSuccessorData())
      {
        getViewer().expandToLevel(child, 1);
        expandNodesWithValue(child);
      }
    }
  }

  public void setValidationState(ValidationState validationState)
  {
    IvyScriptInscriptionTreeNode root = (IvyScriptInscriptionTreeNode) getRootItem();
    // Clearing first drops messages from earlier calls, so only the current state's messages
    // remain after the loop.
    clearAllValidationMessages(root);
    for (IvyValidationMessage validationMessage : validationState.getMessages())
    {
      // Messages without a mapping left side cannot be placed on a node and are skipped.
      String leftSide = (String) validationMessage.getAttribute("mapping.left.side");
      if (leftSide != null)
      {
        IvyScriptInscriptionTreeNode node = getNodeForLeftSide(root, leftSide);
        if (node != null)
        {
          // The node's existing result is merged with the message, so several messages for one
          // node accumulate instead of replacing one another.
          ValidationResult result = ValidationResult
                  .build()
                  .from(node.getValidationResult())
                  .from(validationMessage.toValidationResult())
                  .toResult();
          node.setValidationResult(result);
        }
      }
    }
    // Refresh so validators and labels repaint with the new results.
    getViewer().refresh();
  }

  private static IvyScriptInscriptionTreeNode getNodeForLeftSide(IvyScriptInscriptionTreeNode root, String leftSide)
  {
    // "person.address.city" becomes ["person", "address", "city"], resolved child by child from
    // the root; if a name is missing, the null node makes the next step return null, and a missing
    // last name yields null directly.
    String[] path = leftSide.split("\\.");
    IvyScriptInscriptionTreeNode node = root;
    for (String name : path)
    {
      if (node == null)
      {
        return null;
      }
      node = (IvyScriptInscriptionTreeNode) node.getChild(name);
    }
    return node;
  }

  private static void clearAllValidationMessages(IvyScriptInscriptionTreeNode node)
  {
    node.setValidationResult(ValidationResult.SUCCESS);
    // Children that were never initialized are not visited, which avoids creating them just to
    // clear results; only the realized subtree is reset.
    if (!node.areChildrenInitialized())
    {
      return;
    }
    for (IvyScriptTreeNode child : node.getChildren())
    {
      clearAllValidationMessages((IvyScriptInscriptionTreeNode) child);
    }
  }

  @Override
  protected AbstractTreeViewerCellNavigator createCellNavigator(TreeViewer treeViewer)
  {
    // Kept in a field so createExpressionEditor can hand each new editor to this navigator.
    cellNavigator = new MappingTreeTableCellNavigator(getViewer());
    return cellNavigator;
  }

  protected final IvyScriptCellEditor createExpressionEditor()
  {
    IvyScriptCellEditor expressionEditor = new IvyScriptCellEditor(scriptModel)
              .withCellEditorModifier(cellEditorModifier)
              .withBlockedReturnKey()
              .toEditor(getTree());
    // Relies on createCellNavigator having run already; the recorded editor is what moveToCell
    // checks for an open pop-up.
    cellNavigator.currentEditor = expressionEditor.getEditor();
    // Traverse keys typed in the editor's text widget are routed to the navigator, so Tab and
    // similar keys move between cells.
    TraverseKeyListener.install(expressionEditor.getEditor().getSourceViewer().getTextWidget(), cellNavigator);
    return expressionEditor;
  }

  public void setMode(IvyClassIconProvider.Mode mode) 
  {
    this.mode = mode;
  }

  private static class MappingTreeTableCellNavigator extends AbstractTreeViewerCellNavigator
  {
    private IvyScriptEditor currentEditor;

    @Override
    public void moveToCell(TraverseKeyListener.TableCellNavigator.Direction direction)
    {
      // With no editor recorded yet, navigation always goes ahead.
      if (currentEditor != null && currentEditor.isContentAssistantPopUpVisible())
      {
        // don't navigate if content assist pop-up is visible
      }
      else
      {
        super.moveToCell(direction);
      }
    }

    public MappingTreeTableCellNavigator(TreeViewer viewer)
    {
      super(viewer);
    }

    @Override
    protected boolean isCellEditable(AbstractColumnViewerCellNavigator.Cell cell)
    {
      // Column 2 is the expression column, the only editable one.
      if (cell.col == 2)
      {
        return true;
      }
      return false;
    }
  }

  public void setScriptEditorModifier(Consumer<IvyScriptEditorBuilder> builderModifier)
  {
    cellEditorModifier = builderModifier;
  }
}
