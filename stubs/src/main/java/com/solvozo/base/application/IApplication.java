// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** An application that runs in a session: started when the session starts, stopped when it ends. */
public interface IApplication
{
  void start();

  void stop();
}
