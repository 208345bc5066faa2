/*
 * Connects a value of type T to an editable tree of the script model's output variables. Reading
 * builds a fresh root node and fills it with assignments converted from the current value. Writing
 * converts the edited node's successor values back into T. The subclass hooks perform both
 * conversions. A filter text and an "inscribed only" checkbox decide which nodes are visible, and
 * the result is cached per node. The cache is cleared whenever the tree is rebuilt or either
 * filter changes. The tree table depends on this model and on both filter models, so a change in
 * any of them refreshes it.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptInscriptionTreeNode;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.AssignmentDescriptionWithType;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.UiValueWidgetModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractUiMappingTreeTableModel<M extends AbstractUiMappingTreeTableModel<M, T>, T>
        extends UiValueWidgetModel<M, T> {

  public final UiIvyScriptTreeNodeTreeTableModel treeTableModel;
  public final UiTextModel filterModel;
  public final UiCheckboxModel showInscriptedNodesOnlyModel;

  private String filter = "";
  private boolean showInscriptedNodesOnly;
  private final IvyScriptInscriptionModel scriptModel;
  /**
   * Filter results per node. They are valid only for the current tree and the current filter
   * settings, so every place that changes either one clears this map.
   */
  private final Map<IvyScriptInscriptionTreeNode, Boolean> filteredNodeCache = new HashMap<>();

  public AbstractUiMappingTreeTableModel(Supplier<T> supplier, Consumer<T> consumer,
          T defaultValue, IvyScriptInscriptionModel scriptModel) {
    super(supplier, consumer, defaultValue);
    this.scriptModel = scriptModel;
    // Both filter models must exist before the tree table is built, because the dependencies
    // registered just below are taken on these fields.
    filterModel = createFilter();
    showInscriptedNodesOnlyModel = createInscribedOnlyFilter();
    treeTableModel = new UiIvyScriptTreeNodeTreeTableModel(this::getRootMappingNode, this::setRootMappingNode,
            this::filterNode, scriptModel);
    treeTableModel.dependsOnValueOf(this);
    treeTableModel.dependsOnValueOf(filterModel);
    treeTableModel.dependsOnValueOf(showInscriptedNodesOnlyModel);
  }

  protected abstract AssignmentDescription[] toAssignmentDescriptions(T value);

  protected abstract T toMappings(AssignmentDescriptionWithType[] assignmentDescriptions);

  public IvyScriptInscriptionTreeNode getRootMappingNode() {
    // A new node tree is built on every read, so results cached for nodes of an earlier tree must
    // not survive.
    filteredNodeCache.clear();
    List<Variable> variables = scriptModel.getOutputVariables();
    IvyScriptInscriptionTreeNode rootNode = new IvyScriptInscriptionTreeNode(variables);
    AssignmentDescription[] assignments = toAssignmentDescriptions(getValue());
    rootNode.setSuccessorValues(assignments);
    return rootNode;
  }

  public void setRootMappingNode(IvyScriptInscriptionTreeNode rootNode) {
    var mappings = toMappings(rootNode.getSuccessorValues());
    setValue(mappings);
  }

  private UiTextModel createFilter() {
    Supplier<String> get = () -> filter;
    Consumer<String> set = newFilter -> {
      filter = newFilter;
      // Cached results were computed with the old filter text and would hide or show the wrong
      // nodes.
      filteredNodeCache.clear();
    };
    return new UiTextModel(get, set);
  }

  private UiCheckboxModel createInscribedOnlyFilter() {
    Supplier<Boolean> get = () -> showInscriptedNodesOnly;
    Consumer<Boolean> set = show -> {
      // The same reasoning applies here: cached results depend on the checkbox state.
      filteredNodeCache.clear();
      showInscriptedNodesOnly = show;
    };
    return new UiCheckboxModel(get, set);
  }

  private boolean filterNode(IvyScriptInscriptionTreeNode node) {
    // Each node is evaluated at most once until the next clear. This matters because the children
    // provider may ask about the same node repeatedly while it walks subtrees.
    return filteredNodeCache.computeIfAbsent(node, this::computeFilterNode);
  }

  private boolean computeFilterNode(IvyScriptInscriptionTreeNode node) {
    // A node matches if the filter occurs in its name or in its value, ignoring case. With the
    // initial empty filter, every node whose name or value is non-null matches, because
    // containsIgnoreCase(x, "") is true for any non-null x.
    boolean matchesFilter = StringUtils.containsIgnoreCase(node.getFilterableName(), filter)
            || StringUtils.containsIgnoreCase(node.getFilterableValue(), filter);
    if (showInscriptedNodesOnly) {
      // The checkbox only narrows the text match: a node also needs a non-blank expression. For
      // example, filter "" with an empty expression gives false.
      matchesFilter = matchesFilter && StringUtils.isNotBlank(node.getExpression());
    }
    return matchesFilter;
  }

  @Override
  public M withValidator(Supplier<ValidationState> validator) {
    // The validator is attached to the tree table, not to this model. getValidationState therefore
    // reads the state back from the tree table too.
    treeTableModel.withValidator(validator);
    return me();
  }

  public ValidationState getValidationState() {
    return treeTableModel.getValidationState();
  }

}
