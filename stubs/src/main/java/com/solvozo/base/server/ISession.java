// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

/** A session that a session store holds. */
public interface ISession
{
  String getName();

  boolean isAlive();

  void kill();
}
