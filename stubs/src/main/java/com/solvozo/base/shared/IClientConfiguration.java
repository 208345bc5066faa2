// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

/** Keys of the client's start configuration (system properties or launch file parameters). */
public interface IClientConfiguration
{
  String KEEP_ALIVE_INTERVAL_PROPERTY_KEY = "keep-alive-interval";
  String LOG_LEVEL_PROPERTY_KEY = "log-level";
  String CODER_REGISTRY_PROVIDER_PROPERTY_KEY = "coder-registry-provider";
  String CLIENT_CODER_PROPERTY_KEY = "client-coder";
  String CONNECTOR_COMMAND_FAILURE_STRATEGY_PROVIDER_PROPERTY_KEY = "connector-command-failure-strategy-provider";
}
