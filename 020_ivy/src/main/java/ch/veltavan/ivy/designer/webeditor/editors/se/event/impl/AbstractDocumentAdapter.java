/*
 * Registers one listener object on a structured DOM document and on every node of its element
 * tree, and keeps newly inserted nodes registered as they arrive. connect and disconnect walk the
 * tree depth-first from the document element. adapt skips nodes that already hold this instance.
 * Every change notification goes on to the subclass's nodeChanged after any inserted node has been
 * adapted.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.event.impl;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

/**
 * Adapts the current document and its nodes, if needed
 */
abstract class AbstractDocumentAdapter implements INodeAdapter
{
  public void connect(IDOMDocument document)
  {
    document.addAdapter(this);
    // Only the document node and the document element's subtree are covered; other children of the
    // document, such as a doctype, get no adapter.
    adapt((IDOMNode) document.getDocumentElement());
  }

  public void disconnect(IDOMDocument document)
  {
    document.removeAdapter(this);
    disconnect((IDOMNode) document.getDocumentElement());
  }

  private void disconnect(IDOMNode node)
  {
    if (node != null)
    {
      node.removeAdapter(this);
      Node child = node.getFirstChild();
      while (child != null)
      {
        disconnect((IDOMNode) child);
        child = child.getNextSibling();
      }
    }
  }

  public void adapt(IDOMNode node)
  {
    if (node != null && node.getExistingAdapter(this) == null)
    {
      node.addAdapter(this);
      Node child = node.getFirstChild();
      while (child != null)
      {
        adapt((IDOMNode) child);
        child = child.getNextSibling();
      }
    }
  }

  @Override
  public boolean isAdapterForType(Object obj)
  {
    // Using the instance itself as the type key means a lookup with this matches only this
    // adapter, not others of the same class.
    if (obj == this)
    {
      return true;
    }
    return false;
  }

  @Override
  public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos)
  {
    if (eventType == INodeNotifier.ADD)
    {
      // If newValue is a node, it must be a newly-added node
      if (newValue instanceof IDOMNode)
      {
        // Adapting before nodeChanged means changes inside the inserted subtree are reported from
        // then on.
        adapt((IDOMNode) newValue);
      }
    }
    nodeChanged(notifier, eventType, changedFeature, newValue);
  }

  /**
   * notifyChanged equivalent, without the old value and the position
   */
  abstract void nodeChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object newValue);
}
