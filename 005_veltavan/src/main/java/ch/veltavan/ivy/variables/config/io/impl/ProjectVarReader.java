/*
 * Entry point that turns YAML input into a ProjectVariables model: a null stream yields an empty
 * model, and otherwise the stream is parsed into a node tree and passed to ProjectVarNodeParser.
 */
package ch.veltavan.ivy.variables.config.io.impl;

import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVariables;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;

import java.io.InputStream;

import org.yaml.snakeyaml.nodes.Node;

public class ProjectVarReader
{
  /**
   * Reads data from inputstream containing Yaml data
   */
  public static ProjectVariables readNodes(InputStream is)
  {
    if (is == null) {
      return new ProjectVariables();
    }
    Node doc = new YamlParser().parseDoc(is);
    return readNodes(doc);
  }

  public static ProjectVariables readNodes(Node doc)
  {
    return ProjectVarNodeParser.toProjectVars(doc);
  }
}
