/*
 * Moves a node's configuration between a key/value string map and the text-port inscriptions on
 * the node's legacy field. read and write both work on that field; readKey reads the node's
 * attribute map instead.
 */
package ch.veltavan.ivy.process.io.acl.config;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.NodeElement;

import java.util.Map;
import java.util.Optional;

/**
 * Link between Client-Side NodeConfig and the (undocumented) Core-Side Eap XMLString
 *
 */
public class ConfigMap
{
  private final NodeElement node;

  public ConfigMap(NodeElement node)
  {
    this.node = node;
  }

  public Map<String, String> read()
  {
    ZField field = node.getLegacyAPI().getZObject().getField();
    return new ZTextPortReader(field).getInscribedTextPorts();
  }

  public void write(Map<String, String> configs)
  {
    var rootProcess = node.getRootProcess();
    // Casts the root process to ProcessZ; any other implementation throws ClassCastException. The
    // cast gives access to the facade that the writer needs.
    ProcessEnvironmentZ env = ((ProcessZ) rootProcess).internal();
    var writer = new ZTextPortWriter(env.getZFacade(), node.getLegacyAPI().getZObject().getField());
    writer.setPortInscriptions(configs);
  }

  public Optional<String> readKey(String key)
  {
    // Reads from node attributes rather than port inscriptions. It requires the node to be a
    // BaseElementZ.
    return ((BaseElementZ) node).attributes().get(key);
  }

}
