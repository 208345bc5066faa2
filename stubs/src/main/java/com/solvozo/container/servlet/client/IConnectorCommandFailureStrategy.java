// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.client;

import java.io.IOException;
import java.util.List;

/** Decides what happens when a round trip fails. */
public interface IConnectorCommandFailureStrategy
{
  /** called after the command failed; returns the answer of a successful retry or throws */
  List<Object[]> handleFailure(ConnectorCommand command, IOException failure) throws IOException;
}
