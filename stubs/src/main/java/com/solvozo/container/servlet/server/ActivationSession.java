// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.server;

import java.io.Serializable;

import com.solvozo.base.server.ISession;

/** A session in a session store that stands for the session that does the work (its delegatee). */
public class ActivationSession implements ISession, Serializable
{
  private static final long serialVersionUID = 1L;

  private final ISession delegatee;

  public ActivationSession(ISession delegatee)
  {
    this.delegatee = delegatee;
  }

  public ISession getDelegatee()
  {
    return delegatee;
  }

  @Override
  public String getName()
  {
    return delegatee.getName();
  }

  @Override
  public boolean isAlive()
  {
    return delegatee.isAlive();
  }

  @Override
  public void kill()
  {
    delegatee.kill();
  }
}
