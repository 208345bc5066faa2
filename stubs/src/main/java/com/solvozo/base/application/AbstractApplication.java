// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.io.Serializable;

/** Base of applications; stopping does nothing unless overridden. */
public abstract class AbstractApplication implements IApplication, Serializable
{
  private static final long serialVersionUID = 1L;

  @Override
  public void stop()
  {
  }
}
