/*
 * Builds a process model from an already parsed JSON schema result. It first creates the root
 * process from the parsed process schema. It then walks the node elements found in that root and
 * applies the JSON configuration that the element reader recorded for each node's schema. Embedded
 * process elements are descended into recursively with the state stored for their own schema.
 * build runs both steps inside a timing measurement, and buildNodes needs a root created from the
 * same parsed result.
 */
package ch.veltavan.ivy.process.io.build.s;

import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcElementsReader;
import ch.veltavan.ivy.process.io.config.MapNodeConfig;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.ProcessRootFactoryS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class SchemaBasedProcessBuilder
{
  private static final Logger LOGGER = Logger.getPackageLogger(JsonProc.class);

  private final JsonProc.SchemaResult parsed;

  public SchemaBasedProcessBuilder(JsonProc.SchemaResult parsed)
  {
    this.parsed = parsed;
  }

  public ch.veltavan.ivy.process.model.Process build()
  {
    // The process id in the label keeps timings of different processes apart in the log.
    return Measure.logger("JSON process schema builder " + parsed.process().getId(), LOGGER)
            .supplier(() ->
    {
      var instance = buildRoot();
      buildNodes(instance);
      return instance;
    });
  }

  public ch.veltavan.ivy.process.model.Process buildRoot()
  {
    return ProcessRootFactoryS.rootProcess(parsed.process());
  }

  public void buildNodes(ch.veltavan.ivy.process.model.Process instance)
  {
    buildNodes(instance, parsed.state());
  }

  private static void buildNodes(BaseProcess instance, JsonProcElementsReader.State state)
  {
    List<NodeElement> nodes = instance.search().type(NodeElement.class).find();
    nodes.forEach(n ->
    {
      // The cast requires nodes from the S model that ProcessRootFactoryS creates.
      NodeS internalNode = (NodeS) n;
      var jsonConfig = readConfig(internalNode.getSchema(), state);
      applyConfig(n, jsonConfig);
      if (internalNode instanceof EmbeddedProcessElementS wrapper)
      {
        // Inner nodes read their configuration from the embedded state keyed by the wrapper's
        // schema, not from the outer state.
        var innerState = state.embeddeStates.get(wrapper.getSchema());
        EmbeddedProcess innerModel = wrapper.getEmbeddedProcess();
        buildNodes(innerModel, innerState);
      }
    });
  }

  private static void applyConfig(NodeElement n, JsonNode jsonConfig)
  {
    // The name is captured before the defaults are applied and restored after them, so the name
    // from the schema survives; the JSON config is then laid over the defaults.
    var name = n.getName();
    DefaultInscriptionService.setStaticDefaultValues(n);
    n.setName(name);
    new MapNodeConfig(n).setFromJson(jsonConfig);
  }

  private static JsonNode readConfig(NodeSchema schema, JsonProcElementsReader.State state)
  {
    // Boundary events look in the boundaries map first; if nothing is there, or for any other node
    // type, the general nodes map is used.
    if (BoundaryEvent.class.isAssignableFrom(schema.type))
    {
      var attached = state.boundaries.get(schema);
      if (attached != null)
      {
        return attached;
      }
    }
    return state.nodes.get(schema);
  }
}
