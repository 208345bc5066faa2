/*
 * Abstract base of a lazily built tree of named script nodes, each with a parent link and a fixed
 * visibility level. The children array stays null until an accessor that needs it calls
 * initChildren, which asks the subclass's createChildren once. areChildrenInitialized and
 * hasSuccessorData read the array without forcing that build. Nodes are found by dotted paths
 * resolved child by child from this node, and the qualified name is built from the root down. The
 * filter interface is served by mapping to the qualified name, expression, children and parent.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.tree.TreePath;

public abstract class IvyScriptTreeNode
  implements IIvyScriptTreeNode, IFilterableNode
{
  /**
   * Null means not yet created. This class never writes into the array; add and remove replace it
   * with a new copy.
   */
  private IvyScriptTreeNode[] children;
  private IvyScriptTreeNode parent;
  private final VisibilityLevel visibilityLevel;

  protected IvyScriptTreeNode(IvyScriptTreeNode parent, VisibilityLevel visibilityLevel)
  {
    this.parent = parent;
    this.visibilityLevel = visibilityLevel;
  }

  /**
   * Forces child creation. An index outside 0 to getNumberOfChildren()-1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public IvyScriptTreeNode getChild(int index) {
    initChildren();
    return this.children[index];
  }

  void removeChild(IvyScriptTreeNode child) {
    removeChild(getChildIndex(child));
  }

  void removeChild(int index) {
    initChildren();
    // An index out of range, such as the -1 that getChildIndex returns for an unknown node, leaves
    // the children unchanged.
    if ((index >= 0) && (index < this.children.length)) {
      IvyScriptTreeNode[] newChildren = new IvyScriptTreeNode[this.children.length - 1];
      // Copies around the removed slot. For example, [a, b, c] with index 1 keeps a, then copies c
      // into position 1, giving [a, c].
      System.arraycopy(this.children, 0, newChildren, 0, index);
      System.arraycopy(this.children, index + 1, newChildren, index, 
        newChildren.length - index);
      this.children = newChildren;
    }
  }

  void addChild(IvyScriptTreeNode newNode) {
    initChildren();
    IvyScriptTreeNode[] newChildren = new IvyScriptTreeNode[this.children.length + 1];
    System.arraycopy(this.children, 0, newChildren, 0, this.children.length);
    newChildren[this.children.length] = newNode;
    // The added node is reparented to this node, so its qualified name and tree path run through
    // this node.
    newNode.parent = this;
    this.children = newChildren;
  }

  /**
   * Accepts a dotted path and descends one segment at a time, so a.b finds child a and then its
   * child b. Any missing segment gives null, and an empty string returns this node.
   */
  public IvyScriptTreeNode getChild(String attrName) {
    IvyScriptTreeNode child = this;
    for (StringTokenizer path = new StringTokenizer(attrName, "."); 
      path.hasMoreTokens(); ) {
      String nameInPath = path.nextToken();
      int index = child.getChildIndex(nameInPath);
      if (index == -1) {
        return null;
      }
      child = child.getChild(index);
    }
    return child;
  }

  public int getChildIndex(IvyScriptTreeNode child) {
    initChildren();
    for (int index = 0; index < this.children.length; index++) {
      if (this.children[index] == child) {
        return index;
      }
    }
    return -1;
  }

  public IvyScriptTreeNode[] getChildren() {
    initChildren();
    // Returns a copy, so callers cannot reorder or replace entries of the internal array; the
    // nodes themselves are shared.
    return this.children.clone();
  }

  /**
   * Stores the array as given without setting parents, so its nodes must already have been created
   * with this node as parent.
   */
  protected void setChildren(IvyScriptTreeNode[] children) {
    this.children = children;
  }

  public abstract String getName();

  public abstract String getExpression();

  public abstract IIvyClass<?> getType();

  public abstract Optional<IIvyClass<?>> getVisibleType();

  public abstract IHelpTextProvider getHelpTextProvider();

  public String getFilterableName()
  {
    return getQualifiedName();
  }

  public String getFilterableValue()
  {
    return getExpression();
  }

  public IFilterableNode[] getFilterableChildren() {
    return getChildren();
  }

  /**
   * Maps to hasSuccessorData, so only data in children already created is seen.
   */
  public boolean filterHasUserModifiedChilds() {
    return hasSuccessorData();
  }

  public IFilterableNode getFilterableParent() {
    return getParent();
  }

  public String getQualifiedName() {
    StringBuilder sb = new StringBuilder();
    qName(sb);
    return sb.toString();
  }

  /**
   * Recurses to the root first, so names come out root-first. For example, root r with child a and
   * grandchild b gives r.a.b.
   */
  private void qName(StringBuilder target) {
    if (getParent() != null) {
      getParent().qName(target);
      target.append('.');
    }
    target.append(getName());
  }

  public int getNumberOfChildren() {
    initChildren();
    return this.children.length;
  }

  /**
   * Consumes one tokenizer token per level. With a dot tokenizer, a.b returns the grandchild, or
   * null at the first missing name; an exhausted tokenizer returns this node.
   */
  public IvyScriptTreeNode getSuccessor(StringTokenizer path) {
    if (path.hasMoreTokens()) {
      IvyScriptTreeNode child = getChild(path.nextToken());
      return child == null ? null : child.getSuccessor(path);
    }
    return this;
  }

  public boolean hasData()
  {
    // A null or whitespace-only expression counts as no data.
    return (getExpression() != null) && (getExpression().trim().length() != 0);
  }

  public boolean hasSuccessorData()
  {
    if (hasData()) {
      return true;
    }
    // Reads the field directly, so children not yet created are treated as having no data instead
    // of being built.
    if (this.children != null) {
      for (int i = 0; i < this.children.length; i++) {
        IvyScriptTreeNode child = this.children[i];
        if (child.hasSuccessorData()) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  public IvyScriptTreeNode getParent() {
    return this.parent;
  }

  public boolean areChildrenInitialized() {
    return this.children != null;
  }

  /**
   * Creates the array with this node's runtime class as component type, so storing a node of
   * another class in it throws ArrayStoreException.
   */
  protected IvyScriptTreeNode[] createEmptyChildArray(int length) {
    return (IvyScriptTreeNode[])Array.newInstance(getClass(), length);
  }

  /**
   * The next accessor rebuilds the children through createChildren, dropping the old child objects
   * and anything stored on them.
   */
  protected void uninitChildren() {
    this.children = null;
  }

  int getChildIndex(String childName) {
    initChildren();
    for (int index = 0; index < this.children.length; index++) {
      if (this.children[index].getName().equals(childName)) {
        return index;
      }
    }
    return -1;
  }

  private ArrayList<IvyScriptTreeNode> getPathList() {
    // Built recursively from the root, so index 0 is the root and the last entry is this node, the
    // order TreePath expects.
    ArrayList<IvyScriptTreeNode> result = this.parent == null ? new ArrayList<>() : this.parent.getPathList();
    result.add(this);
    return result;
  }

  public TreePath getPath() {
    ArrayList<IvyScriptTreeNode> list = getPathList();
    IvyScriptTreeNode[] path = list.toArray(new IvyScriptTreeNode[list.size()]);
    return new TreePath(path);
  }

  public IvyScriptTreeNode[] getPathArray() {
    ArrayList<IvyScriptTreeNode> list = getPathList();
    IvyScriptTreeNode[] path = list.toArray(new IvyScriptTreeNode[list.size()]);
    return path;
  }

  private void initChildren() {
    if (this.children == null)
      this.children = createChildren();
  }

  protected abstract IvyScriptTreeNode[] createChildren();

  /**
   * Base nodes never report errors; subclasses that hold validation results override this.
   */
  public boolean hasSuccessorError()
  {
    return false;
  }

  public boolean equals(Object anotherNode) {
    if ((anotherNode instanceof IvyScriptTreeNode)) {
      // Two nodes are equal only if they have the same runtime class, the same qualified name and
      // the same type object, compared by reference.
      if ((getClass() == anotherNode.getClass()) && 
        (getQualifiedName().equals(((IvyScriptTreeNode)anotherNode)
        .getQualifiedName())) && 
        (getType() == ((IvyScriptTreeNode)anotherNode).getType())) {
        return true;
      }
      return false;
    }

    return false;
  }

  public int hashCode()
  {
    // Combines the qualified name and type that equals compares; a null type falls back to the
    // name's hash alone.
    if (getType() == null) {
      return getQualifiedName().hashCode();
    }
    return 
      getQualifiedName().hashCode() ^ 
      getType().hashCode();
  }

  public String toString()
  {
    String className = getClass().getName();
    // Drops the package. For example, a node of class x.y.Node with qualified name r.a prints
    // Node(r.a).
    className = className.substring(1 + 
      className.lastIndexOf('.'));
    return className + '(' + getQualifiedName() + ')';
  }

  public VisibilityLevel getVisibilityLevel() {
    return this.visibilityLevel;
  }
}
