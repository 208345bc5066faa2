// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional;

/** Follows the changes of the notifiers (nodes) it is added to. */
public interface INodeAdapter
{
  /** whether this adapter is the one of the given type */
  boolean isAdapterForType(Object type);

  /** the notifier changed: eventType is one of the INodeNotifier constants */
  void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
