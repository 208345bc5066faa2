/*
 * Recursive bean form of a Tree for JAXB, in which each node holds its value and a list of child
 * nodes. Marshalling builds the whole structure at once from a Tree, and unmarshalling rebuilds a
 * Tree through toTree.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Tree;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.LinkedList;
import java.util.List;

public class TreeSoap {

  private List<TreeSoap> fChildren;
  /**
   * Set only by the Tree constructor and marked transient, so it is not written out; it lets
   * toTree return the source Tree instead of building a new one.
   */
  private transient Tree fTree;
  private Object fValue;

  public TreeSoap() {
    fTree = null;
  }
  
  public TreeSoap(Tree tree) {
    fTree = tree;
    fValue = tree.getValue();
    fChildren = new LinkedList<TreeSoap>();
    ch.veltavan.ivy.scripting.objects.List<Tree> children = tree.getChildren();
    // Children are converted depth first in getChildren order, one level of recursion per tree
    // level.
    for (Tree child : children) {
      fChildren.add(new TreeSoap(child));
    }
  }

  @XmlElement(nillable = true, name = "children")
  public List<TreeSoap> getChildren() {
    return fChildren;
  }

  public void setChildren(List<TreeSoap> children) {
    this.fChildren = children;
  }

  @XmlElement(nillable = true, name = "value")
  public Object getValue() {
    return fValue;
  }

  public void setValue(Object value) {
    this.fValue = value;
  }
  
  Tree toTree() {
    if (fTree != null) {
      return fTree;
    }
    return toTree(new Tree(fValue), fChildren);
  }
  
  Tree toTree(Tree parent, List<TreeSoap> treeSoapChildren) {

    // Each child is created under the parent with its value and then filled with its own children
    // by recursion; a null children list ends that branch. For a root with children A and B, where
    // A has child C, the order is A, then C under A, then B.
    if (treeSoapChildren != null) {

      for (TreeSoap one : treeSoapChildren) {
        Tree child = parent.createChild(one.getValue());
        one.toTree(child, one.getChildren());
      }

      return parent;
    }

    return parent;
  }
  
  
}
