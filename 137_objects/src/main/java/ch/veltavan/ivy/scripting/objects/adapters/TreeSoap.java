/*
 * Mirrors a Tree as nested holders, each with a value and a list of child holders, so JAXB can
 * write the whole hierarchy. Building a holder from a Tree walks it depth-first and keeps the
 * source Tree, which toTree hands back unchanged. A holder that JAXB fills has no source Tree, so
 * toTree rebuilds one from the root value downward.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Tree;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Strongly typed holder for the Soap representation of a Tree.
 */
public class TreeSoap
{
  private List<TreeSoap> fChildren;
  /**
   * No getter exposes it, so JAXB never sets it; it stays null for holders that JAXB creates, and
   * that makes toTree rebuild.
   */
  private transient Tree fTree;
  private Object fValue;

  /**
   * Default constructor for JAXB
   */

  public TreeSoap()
  {
    fTree = null;
  }

  public TreeSoap(final Tree tree)
  {
    fTree = tree;
    fValue = tree.getValue();
    fChildren = new LinkedList<TreeSoap>();
    ch.veltavan.ivy.scripting.objects.List<Tree> children = tree.getChildren();
    for (Tree child : children)
    {
      fChildren.add(new TreeSoap(child));
    }
  }

  /**
   * @return the children
   */
  @XmlElement(nillable = true, name = "children")
  public List<TreeSoap> getChildren()
  {
    return fChildren;
  }

  /**
   * @param children
   *          the children to set
   */
  public void setChildren(List<TreeSoap> children)
  {
    fChildren = children;
  }

  @XmlElement(nillable = true, name = "value")
  public Object getValue()
  {
    return fValue;
  }

  public void setValue(Object value)
  {
    fValue = value;
  }

  Tree toTree()
  {
    if (fTree != null)
    {
      return fTree;
    }
    else
    {
      Tree root = new Tree(fValue);
      return toTree(root, fChildren);
    }
  }

  /**
   * For children [b with child c] under root a, it creates b under a and then recurses to create c
   * under b. A null list ends the branch.
   */
  Tree toTree(final Tree parent, final List<TreeSoap> treeSoapChildren)
  {
    Tree child;
    if (treeSoapChildren != null)
    {
      for (TreeSoap one : treeSoapChildren)
      {
        child = parent.createChild(one.getValue());
        one.toTree(child, one.getChildren());
      }
      return parent;
    }
    else
    {
      return parent;
    }
  }
}
