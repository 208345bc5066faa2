/*
 * Tree table model over inscription tree nodes with three columns: name, simple type name and
 * expression. Children are filtered recursively. A node stays visible if the given predicate
 * accepts it or if any of its descendants is visible, so a matching deep node keeps its whole
 * ancestor path. Two root values are equal when their successor value arrays are equal. As a
 * result, a freshly rebuilt root carrying the same assignments counts as unchanged.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptInscriptionTreeNode;
import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptTreeNode;
import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptVariableTreeNode;
import ch.veltavan.ivy.datawrapper.AssignmentDescriptionWithType;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ui.model.AbstractUiTreeTableModel;
import ch.veltavan.ui.model.UiTreeColumnModel;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class UiIvyScriptTreeNodeTreeTableModel extends AbstractUiTreeTableModel<UiIvyScriptTreeNodeTreeTableModel, IvyScriptInscriptionTreeNode> {

  public final UiTreeColumnModel<IvyScriptInscriptionTreeNode> attributeColumnModel;
  public final UiTreeColumnModel<IvyScriptInscriptionTreeNode> typeColumnModel;
  public final UiTreeColumnModel<IvyScriptInscriptionTreeNode> expressionColumnModel;
  public final IvyScriptInscriptionModel scriptModel;

  private static class FilteredChildrenProvider implements Function<IvyScriptInscriptionTreeNode, List<IvyScriptInscriptionTreeNode>> {

    private Predicate<IvyScriptInscriptionTreeNode> nodeFilter;

    public FilteredChildrenProvider(Predicate<IvyScriptInscriptionTreeNode> nodeFilter) {
      this.nodeFilter = nodeFilter;
    }

    @Override
    public List<IvyScriptInscriptionTreeNode> apply(IvyScriptInscriptionTreeNode node) {
      // Every child is cast to IvyScriptInscriptionTreeNode, so all children in the tree must be
      // of that type.
      return Arrays.asList(node.getChildren()).stream()
              .map(child -> (IvyScriptInscriptionTreeNode) child)
              .filter(this::isTreeNodeVisible)
              .collect(Collectors.toList());
    }

    /**
     * Descendants are checked first, and the predicate is consulted only when none is visible. For
     * example, with filter "name", a node "customer" that does not match is still shown if its
     * child "name" matches.
     */
    private boolean isTreeNodeVisible(IvyScriptInscriptionTreeNode node) {
      if (!isChildVisible(node)) {
        return nodeFilter.test(node);
      }
      return true;
    }

    /**
     * Walks the whole subtree depth-first and stops at the first visible node. A leaf has no
     * children, so it falls back to the predicate.
     */
    private boolean isChildVisible(IvyScriptInscriptionTreeNode node) {
      for (IvyScriptTreeNode child : node.getChildren()) {
        if (isTreeNodeVisible((IvyScriptInscriptionTreeNode) child)) {
          return true;
        }
      }
      return false;
    }
  }

  protected UiIvyScriptTreeNodeTreeTableModel(Supplier<IvyScriptInscriptionTreeNode> supplier,
          Consumer<IvyScriptInscriptionTreeNode> consumer,
          Predicate<IvyScriptInscriptionTreeNode> nodeFilter,
          IvyScriptInscriptionModel scriptModel) {
    super(supplier, consumer, UiIvyScriptTreeNodeTreeTableModel::getParentNode,
            new FilteredChildrenProvider(nodeFilter),
            UiIvyScriptTreeNodeTreeTableModel::replaceChild);
    // Uses the assignment-based comparison below instead of object equality, because a new root
    // instance is produced on every read.
    withEqualPredicate((first, second) -> areValuesEqual(first, second));
    this.scriptModel = scriptModel;
    // These references to IvyScriptVariableTreeNode methods compile only because inscription nodes
    // are variable nodes.
    attributeColumnModel = new UiTreeColumnModel<>(IvyScriptVariableTreeNode::getName);
    typeColumnModel = new UiTreeColumnModel<>(IvyScriptVariableTreeNode::getSimpleVisibleTypeName);
    expressionColumnModel = new UiTreeColumnModel<>(IvyScriptInscriptionTreeNode::getExpression);
  }

  private static boolean areValuesEqual(IvyScriptInscriptionTreeNode valueOne, IvyScriptInscriptionTreeNode valueTwo) {
    // The same instance short-circuits without reading any successor values.
    if (valueTwo == valueOne) {
      return true;
    }
    AssignmentDescriptionWithType[] successorValuesOne = valueOne.getSuccessorValues();
    AssignmentDescriptionWithType[] successorValuesTwo = valueTwo.getSuccessorValues();
    // Compares element by element using each description's equals, so the order of assignments
    // matters.
    return Arrays.equals(successorValuesOne, successorValuesTwo);
  }

  private static IvyScriptInscriptionTreeNode getParentNode(IvyScriptInscriptionTreeNode node) {
    return (IvyScriptInscriptionTreeNode) node.getParent();
  }

  private static IvyScriptInscriptionTreeNode replaceChild(ReplaceChild<IvyScriptInscriptionTreeNode> replaceRequest) {
    return null;
  }

}
