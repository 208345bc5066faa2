/*
 * Tree of script variables in which each node can carry a user-entered assignment expression and a
 * validation result, so a node serves both as tree node and as table cell value. A root node named
 * <root> holds one child per given variable, and deeper children are created through createChild,
 * which keeps them of this class. getSuccessorValues flattens the entered expressions into
 * dotted-path assignments. setSuccessorValues writes assignments back, creating typeless nodes for
 * path segments the tree lacks, and clearAssignments blanks every path currently collected.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTables.IIvyScriptTableCellValue;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.AssignmentDescriptionWithType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.ArrayUtils;

public class IvyScriptInscriptionTreeNode extends IvyScriptVariableTreeNode
  implements IIvyScriptTableCellValue
{
  /**
   * Defaults to SUCCESS, so hasError is false until a validation result is set.
   */
  private ValidationResult validationResult = ValidationResult.SUCCESS;

  /**
   * Null or blank means no assignment; such nodes are skipped when expressions are collected.
   */
  private String expression;

  /**
   * The new node's variable has a null type, so it stands for a path segment the tree does not
   * declare. It is always created at NOVICE visibility.
   */
  public static IvyScriptInscriptionTreeNode createTypelessNode(String name, IvyScriptInscriptionTreeNode parent)
  {
    Variable v = new Variable(name, null);
    return new IvyScriptInscriptionTreeNode(v, parent, VisibilityLevel.NOVICE);
  }

  public IvyScriptInscriptionTreeNode()
  {
    this(List.of());
  }

  public IvyScriptInscriptionTreeNode(Variable variable) {
    this(List.of(variable));
  }

  public IvyScriptInscriptionTreeNode(List<Variable> variables) {
    this(variables, null);
  }

  public IvyScriptInscriptionTreeNode(Variable variable, IIvyScriptClassRepository classRepository) {
    this(List.of(variable), classRepository);
  }

  public IvyScriptInscriptionTreeNode(Variable[] variables, IIvyScriptClassRepository classRepository) {
    this(List.of(variables), classRepository);
  }

  public IvyScriptInscriptionTreeNode(List<Variable> variables, IIvyScriptClassRepository classRepository) {
    // Type map rules are turned on exactly when a class repository is given.
    this(variables, classRepository, null, classRepository != null);
  }

  private IvyScriptInscriptionTreeNode(List<Variable> variables, IIvyScriptClassRepository classRepository, VisibilityLevel visibilityLevel, boolean useTypeMapRules) {
    // The root itself is named <root>, but collected paths start at its children, so that name
    // never appears in an assignment path.
    super(new Variable("<root>", null), classRepository, null, visibilityLevel, useTypeMapRules);

    // Top-level children are created one per variable in list order, with this node as parent and
    // a null visibility level.
    IvyScriptInscriptionTreeNode[] children = variables.stream()
      .map(variable -> new IvyScriptInscriptionTreeNode(variable, this, null))
      .toArray(size -> new IvyScriptInscriptionTreeNode[size]);
    setChildren(children);
  }

  protected IvyScriptInscriptionTreeNode(IVariable variable, IvyScriptInscriptionTreeNode parent, VisibilityLevel visibilityLevel) {
    super(variable, parent, visibilityLevel);
  }

  public String getExpression()
  {
    return this.expression;
  }

  public ValidationResult getValidationResult() {
    return this.validationResult;
  }

  public AssignmentDescriptionWithType[] getSuccessorValues() {
    return getSuccessorValues(null, null);
  }

  /**
   * Passing the node being edited and its in-progress text makes the result use that text in place
   * of the node's stored expression, without storing it.
   */
  public AssignmentDescriptionWithType[] getSuccessorValues(IvyScriptInscriptionTreeNode editingNode, String editingNodeValue) {
    ArrayList<AssignmentDescriptionWithType> list = new ArrayList<>();
    // Only children that already exist are visited, so collecting never forces lazy child
    // creation; an unbuilt tree yields an empty array.
    if (areChildrenInitialized()) {
      for (int i = 0; i < getNumberOfChildren(); i++) {
        getChild(i).collectExpressions(list, "", editingNode, editingNodeValue);
      }

    }

    AssignmentDescriptionWithType[] result = new AssignmentDescriptionWithType[list.size()];
    list.toArray(result);
    return result;
  }

  public void setValidationResult(ValidationResult validationResult)
  {
    this.validationResult = validationResult;
  }

  public void setSuccessorValues(AssignmentDescription[] datas) {
    Arrays.stream(datas).forEach(assignment -> {
      // Paths are split on dots. For example, customer.address.city walks customer, then address,
      // then city, and the expression lands on the last node; an empty path sets it on this node.
      StringTokenizer tokenizer = new StringTokenizer(assignment.getPath(), ".");
      IvyScriptInscriptionTreeNode node = getSuccessorCreateMissing(tokenizer);
      node.setExpression(assignment.getExpression());
    });
  }

  // Follows the path, adding typeless nodes for segments that do not exist yet
  private IvyScriptInscriptionTreeNode getSuccessorCreateMissing(StringTokenizer path) {
    if (path.hasMoreTokens()) {
      String nextToken = path.nextToken();
      // getChild(String) builds this node's children if needed. The cast relies on children being
      // made by createChild, the private constructor or handleMissingNode, which all create this
      // class.
      IvyScriptInscriptionTreeNode child = (IvyScriptInscriptionTreeNode)getChild(nextToken);
      if (child == null) {
        child = handleMissingNode(nextToken);
      }
      return child.getSuccessorCreateMissing(path);
    }

    return this;
  }

  private IvyScriptInscriptionTreeNode handleMissingNode(String nodeName)
  {
    IvyScriptInscriptionTreeNode newChild = createTypelessNode(nodeName, this);

    // The children array is replaced by a copy with the new node appended after the existing ones,
    // so later lookups by name find it.
    setChildren(ArrayUtils.add(getChildren(), newChild));

    return newChild;
  }

  public void clearAssignments() {
    for (AssignmentDescriptionWithType inscription : getSuccessorValues()) {
      StringTokenizer pathTokenizer = new StringTokenizer(inscription.getPath(), ".");

      // Each path was just collected from an existing node, so the lookup finds that node again.
      IvyScriptInscriptionTreeNode successor = (IvyScriptInscriptionTreeNode)getSuccessor(pathTokenizer);
      successor.setExpression(null);
    }
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public boolean hasSuccessorError() {
    return hasSuccessorError(null);
  }

  public boolean hasError() {
    return !this.validationResult.isSuccess();
  }

  public boolean hasSuccessorError(IvyScriptInscriptionTreeNode excludeNode) {
    // The excluded node's own result is ignored, but its descendants are still checked.
    if ((this != excludeNode) && 
      (hasError())) {
      return true;
    }

    // Children not yet created count as error-free, so the search never forces lazy creation.
    if (areChildrenInitialized()) {
      for (int i = 0; i < getNumberOfChildren(); i++) {
        IvyScriptInscriptionTreeNode child = getChild(i);
        if (child.hasSuccessorError(excludeNode)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  private void collectExpressions(List<AssignmentDescriptionWithType> list, String parentPath, IvyScriptInscriptionTreeNode editingNode, String editingNodeValue) {
    // The first level gets an empty parent path. For example, a child named customer with a child
    // name yields the paths customer and customer.name.
    String path = parentPath.length() == 0 ? getName() : parentPath + "." + getName();

    String expr = null;
    if (this == editingNode) {
      expr = editingNodeValue;
    }
    else {
      expr = this.expression;
    }

    // Whitespace-only text counts as no assignment. Descendants are visited whether or not this
    // node has one.
    if ((expr != null) && (expr.trim().length() > 0)) {
      list.add(new AssignmentDescriptionWithType(getType(), path, expr));
    }
    if (areChildrenInitialized())
      for (int i = 0; i < getNumberOfChildren(); i++)
        getChild(i).collectExpressions(list, path, editingNode, editingNodeValue);
  }

  /**
   * Narrows the return type; the cast relies on every child being of this class.
   */
  @Override
  public IvyScriptInscriptionTreeNode getChild(int index)
  {
    return (IvyScriptInscriptionTreeNode)super.getChild(index);
  }

  /**
   * Makes the superclass build lazy children as inscription nodes, which getChild and the
   * successor methods cast to this class.
   */
  @Override
  protected IvyScriptVariableTreeNode createChild(IVariable child, VisibilityLevel visibilityLevel)
  {
    return new IvyScriptInscriptionTreeNode(child, this, visibilityLevel);
  }
}
