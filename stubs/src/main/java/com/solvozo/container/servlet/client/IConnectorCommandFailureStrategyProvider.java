// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.client;

/** Creates the failure strategy for a round trip. */
public interface IConnectorCommandFailureStrategyProvider
{
  IConnectorCommandFailureStrategy createConnectorCommandFailureStrategy(ConnectorCommand connectorCommand);
}
