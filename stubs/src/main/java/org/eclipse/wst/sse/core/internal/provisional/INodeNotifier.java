// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional;

import java.util.Collection;

/** A node that tells its adapters about its changes. */
public interface INodeNotifier
{
  /** a value (e.g. an attribute) changed */
  int CHANGE = 1;
  /** a child was added */
  int ADD = 2;
  /** a child was removed */
  int REMOVE = 3;

  void addAdapter(INodeAdapter adapter);

  void removeAdapter(INodeAdapter adapter);

  /** the adapter of the given type, created by the adapter factories if there is none yet; or null */
  INodeAdapter getAdapterFor(Object type);

  /** the adapter of the given type that is already added, or null */
  INodeAdapter getExistingAdapter(Object type);

  /** the adapters added to this notifier */
  Collection<INodeAdapter> getAdapters();
}
