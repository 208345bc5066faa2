// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

/** Shows messages of the client environment to the user. */
public interface IMessageService
{
  void handleMessage(String message);
}
