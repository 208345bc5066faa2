// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.streamcoder;

import com.solvozo.base.shared.CoderRegistry;

/** Provides the coder registry of the client; subclasses register their coders in initializeRegistry. */
public class DefaultClientCoderRegistryProvider
{
  private CoderRegistry registry;

  /** registers the coders; none by default */
  protected void initializeRegistry(CoderRegistry aRegistry)
  {
  }
}
