/*
 * Declares the configuration schema for the update settings. Jackson annotations give each field
 * its default, its description and its examples. The field names match the last part of the
 * UpdateChecker.Enabled and UpdateChecker.ExecutionTime keys that UpdateManager binds.
 * UpdateSchemaContributor passes this class to the schema generation.
 */
package ch.veltavan.ivy.update.schema.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

public class UpdateSchema
{
  /**
   * The default is true, so the update check and the statistics upload run unless the setting
   * turns them off.
   */
  @JsonProperty(defaultValue = "true")
  @JsonPropertyDescription("""
Shall update notification messages be shown and statistic information sent to the update server?

While checking for new versions the following statistic information is sent to the update server.
This information is only used to improve the product!
- Engine (version, up time)
- Configuration (number of: cluster nodes, users, licensed users, applications, process model, process model version, deleted process model version, running workflows)
- Licence information (number, organisation, individual)
- Operating system information (name, version, architecture, number of processors)
- Host information (host name, SHA-256 hashes of IP address and MAC address to identify the host without being able to read the original IP address and MAC address itself)
- System database (product name and version, driver, identification number)
- JVM (Java virtual machine) information (version, vendor, name, memory)
- Used features: we collect the features you are using such as the active connector technologies (REST, SOAP, JPA, ...).
You may inspect the sent information on your own, by enabling the Logger `ch.veltavan.ivy.update.metrics` on level `DEBUG`.
""")
  public Boolean Enabled;

  /**
   * The value is kept as an hh:mm string. UpdateManager converts it to a LocalTime and falls back
   * to the time of class loading when it is empty.
   */
  @JsonPropertyDescription("""
  Time of day when a update check will be executed
  The engine must be running at this time otherwise the update check will not be executed.
  Format is hh:mm.
  [daytime]""")
  @Examples({"02:00", "14:15"})
  public String ExecutionTime;
}
