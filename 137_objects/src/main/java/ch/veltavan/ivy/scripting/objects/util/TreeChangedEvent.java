/*
 * Describes one change to a Tree node and is delivered to ITreeChangeListener. Insert and remove
 * events carry parallel arrays of the affected children and their indices, exactly as the caller
 * passes them. Value, info and whole-tree changes carry only the node and the type. getTree
 * returns the event source cast back to Tree.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Tree;

import java.util.EventObject;

import org.apache.commons.lang3.ArrayUtils;

public class TreeChangedEvent extends EventObject
{
  public static enum Type
  {
    INSERTED,
    REMOVED,
    VALUE_CHANGED,
    INFO_CHANGED,
    CHANGED_ALL;
  }
  
  private Type type;
  
  /**
   * Null for VALUE_CHANGED, INFO_CHANGED and CHANGED_ALL events. For insert and remove events, the
   * constructor stores the caller's arrays as they are, without copying them.
   */
  private int[] childrenIndices;
  private Tree[] children; 
  

  public static TreeChangedEvent childrenInserted(Tree source, Tree[] children, int[] indices)
  {
    return new TreeChangedEvent(source, Type.INSERTED, children, indices);
  }

  public static TreeChangedEvent childrenRemoved(Tree source, Tree[] children, int[] indices)
  {
    return new TreeChangedEvent(source, Type.REMOVED, children, indices);
  }

  public static TreeChangedEvent valueChanged(Tree source)
  {
    return new TreeChangedEvent(source, Type.VALUE_CHANGED);
  }

  public static TreeChangedEvent infoChanged(Tree source)
  {
    return new TreeChangedEvent(source, Type.INFO_CHANGED);
  }
  
  public static TreeChangedEvent changedAll(Tree source)
  {
    return new TreeChangedEvent(source, Type.CHANGED_ALL);
  }
  
  private TreeChangedEvent(Tree _source, Type _type)
  {
    super(_source);
    this.type = _type;
  }
  
  
  private TreeChangedEvent(Tree _source, Type _type, Tree[] _children, int[] _childrenIndices)
  {
    super(_source);
    this.type = _type;
    this.children = _children;
    this.childrenIndices = _childrenIndices;
  }
  
  public Tree getTree()
  {
    return (Tree)super.getSource();
  }
  
  public Type getType()
  {
    return this.type;
  }
  
  public Tree[] getChildren()
  {
    return this.children;
  }
  
  public int[] getChildrenIndices()
  {
    return this.childrenIndices;
  }
  
  @Override
  public String toString()
  {
    // ArrayUtils.toString prints a null array as "{}", so events without children still format
    // without failing.
    return "TreeChangeEvent "+this.type.toString()+" "+ArrayUtils.toString(this.childrenIndices) +" "+ ArrayUtils.toString(this.children);
  }
  
}
