/*
 * Turns a variables stream into ProjectVariables by parsing it to a YAML node and passing it to
 * ProjectVarNodeParser; a null stream yields an empty ProjectVariables instead of failing.
 */
package ch.veltavan.ivy.vars.internal.io;

import ch.veltavan.ivy.vars.restricted.ProjectVariables;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;

import java.io.InputStream;

import org.yaml.snakeyaml.nodes.Node;

/**
 * Parses variables.json files into a structure of {@link ProjectVariables} and related nodes
 */
public class ProjectVarReader
{

  public static ProjectVariables readNodes(InputStream is)
  {
    if (is == null)
    {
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
