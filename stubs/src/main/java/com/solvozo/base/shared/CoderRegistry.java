// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.util.LinkedHashMap;
import java.util.Map;

/** The stream coders by the class they write; a class without its own coder uses the one of its super class. */
public class CoderRegistry
{
  private final Map<Class<?>, IStreamCoder<?>> coders = new LinkedHashMap<>();
  private final Map<String, IStreamCoder<?>> codersByPeerClass = new LinkedHashMap<>();

  public synchronized <T> void registerCoder(Class<T> type, IStreamCoder<? super T> coder)
  {
    coders.put(type, coder);
    codersByPeerClass.put(coder.getPeerClassName(), coder);
  }
}
