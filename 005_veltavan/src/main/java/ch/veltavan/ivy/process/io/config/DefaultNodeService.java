package ch.veltavan.ivy.process.io.config;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.type.InterfaceType;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.util.GuidUtil;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Creates default instances of node kinds, used as the baseline when node configuration is
 * compared or written.
 */
public class DefaultNodeService
{
  /**
   * Does NOT copy the configuration of the {@link NodeElement node}!<br>
   * It simply creates a new node of the same kind.
   * @param node - the template node
   * @return a new node of the same kind,
   *         as a {@link NodeFactory#configModifier(Consumer) customizable} default config.
   */
  public static <T extends NodeElement> T defaultOf(T node)
  {
    // Every caller gets its own new default node, so changes made to it are not seen by others.
    return new NodeFactory().create(node);
  }

  public static class NodeFactory
  {
    private Consumer<NodeElement> configModifier;

    public NodeFactory configModifier(Consumer<NodeElement> modifier)
    {
      this.configModifier = modifier;
      return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends NodeElement> T create(T existing)
    {
      // The new node is created from the interface type of the template, not from its
      // implementation class.
      Class<? extends NodeElement> type = InterfaceType.of(existing);
      NodeElement node = create(type);
      return (T) node;
    }

    @SuppressWarnings("unchecked")
    public <T extends NodeElement> T create(Class<T> type)
    {
      return (T) defaultOf(proc -> forTypeNode(type, proc));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private NodeElement forTypeNode(Class<? extends NodeElement> type, ch.veltavan.ivy.process.model.Process process)
    {
      // Created without default values; static defaults are applied explicitly afterwards.
      var creator = process.add().withoutDefaultValues();
      var node = create((Class)type, creator);
      DefaultInscriptionService.setStaticDefaultValues(node);
      return node;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private NodeElement create(Class<? extends NodeElement> type, NodeCreatorService creator)
    {
      // Boundary events need their own creator method; all other kinds go through element.
      if (BoundaryEvent.class.isAssignableFrom(type))
      {
        return creator.boundaryEvent((Class)type, null);
      }
      return creator.element((Class)type);
    }

    private NodeElement defaultOf(Function<ch.veltavan.ivy.process.model.Process,NodeElement> factory)
    {
      // Each default node gets its own fresh process with a generated "DEF" id, so defaults never
      // share a parent.
      ch.veltavan.ivy.process.model.Process proc = new ProcessS(new ProcessSchema("DEF" + GuidUtil.generateID()));
      var defaultElement = factory.apply(proc);
      // The modifier is optional and runs after the static defaults are set.
      if (configModifier != null)
      {
        configModifier.accept(defaultElement);
      }
      return defaultElement;
    }
  }
}
