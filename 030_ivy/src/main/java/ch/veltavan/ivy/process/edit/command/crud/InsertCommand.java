/*
 * Creates a new process node in a diagram's process, moves its shape to a chosen position, and
 * applies default inscriptions, then optional setup and layout callbacks. A static factory picks
 * how the node is created. to, append or appendComment must then set the diagram and position
 * before execute, which rejects a null diagram or position. append and appendComment derive the
 * position from an existing element found by PID, and that element is also passed to the layout
 * callback.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.service.LegacyNodeCreatorService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class InsertCommand<T extends NodeElement> extends AbstractCommand<T>
{
  /**
   * Builds the node inside the target process; it is the only state that equals and hashCode look
   * at.
   */
  private final Function<ch.veltavan.ivy.process.model.BaseProcess, T> creator;
  /**
   * Optional; runs after the default values are set and before layout.
   */
  public Consumer<T> setup;
  private Diagram diagram;
  private Position at;
  private BiConsumer<T, NodeElement> layout;
  /**
   * Set only by append and appendComment; it stays null after to and is passed as it is to the
   * layout callback.
   */
  private NodeElement previousElement;

  public static InsertCommand<NodeElement> forLegacy(ZClass newNode)
  {
    // Delegates to LegacyNodeCreator, which treats subnet classes differently from plain fields.
    return new InsertCommand<>(target -> LegacyNodeCreator.createNode(target, newNode));
  }

  public static <T extends NodeElement> InsertCommand<T> forNode(Class<T> newNode)
  {
    // Nodes are added without default values; execute applies them later through
    // DefaultInscriptionService.
    return new InsertCommand<>(target -> target.add().withoutDefaultValues().element(newNode));
  }

  public static <T extends ThirdPartyElement> InsertCommand<T> forThridpartyElement(Class<T> newNode, String thirdPartyClassId)
  {
    return new InsertCommand<>(target -> target.add().withoutDefaultValues().thirdPartyElement(newNode, thirdPartyClassId));
  }

  private InsertCommand(Function<ch.veltavan.ivy.process.model.BaseProcess, T> creator)
  {
    super("Insert Element");
    this.creator = creator;
  }

  public void to(Diagram targetDiagram, Position insertAt)
  {
    this.diagram = targetDiagram;
    this.at = insertAt;
  }

  public void append(Diagram targetDiagram, PID previousElementId)
  {
    this.diagram = targetDiagram;
    // The search also looks into nested processes; when nothing matches, at keeps its previous
    // value and may still be null.
    previousElement = targetDiagram.getProcess().search().pid(previousElementId).type(NodeElement.class).findOneDeep();
    if (previousElement != null)
    {
      List<SequenceFlow> outgoingConnectors = previousElement.getOutgoing();
      if (outgoingConnectors.isEmpty())
      {
        // With no outgoing flows, the node goes 192 to the right of the previous element's center,
        // so center (100, 80) gives (292, 80).
        at = previousElement.getShape().getBounds().getCenter().shift(new PositionDelta(192, 0));
      }
      else
      {
        // Otherwise the node goes to the middle of the first segment of the first outgoing flow.
        SequenceFlow sequenceFlow = outgoingConnectors.get(0);
        Line firstLine = sequenceFlow.getNewWaypoints().segmentLines().get(0);
        at = firstLine.middle();
      }
    }
  }

  /**
   * Places the new comment 96 pixels up and to the right of the previous element,
   * or down and to the right if there is no room above.
   */
  public void appendComment(Diagram targetDiagram, PID previousElementId)
  {
    this.diagram = targetDiagram;
    this.previousElement = targetDiagram.getProcess().search().pid(previousElementId).type(NodeElement.class).findOneDeep();
    if(previousElement != null){
      Bounds nodeBounds = previousElement.getShape().getBounds();
      int shift = 96;
      // Example: center (100, 50) gives (196, -46); since Y is below zero, the position becomes
      // (196, 146).
      Position nodePosition = nodeBounds.getCenter().shift(shift, -shift);
      if (nodePosition.getY() < 0)
      {
        nodePosition = nodeBounds.getCenter().shift(shift, shift);
      }
      at = nodePosition;
    }
  }
  
  @Override
  public T execute(Command.Editor editor)
  {
    API.checkParameterNotNull(diagram, "diagram");
    API.checkParameterNotNull(at, "at");

    // The creator runs against the diagram's process, not against the diagram itself.
    T newNode = creator.apply(diagram.getProcess());
    postSetup(newNode);
    return newNode;
  }

  private void postSetup(T node)
  {
    // Runs in a fixed order of move, defaults, setup and layout, so layout receives a node already
    // placed at the position at.
    node.getShape().moveTo(at);
    DefaultInscriptionService.setDefaultValues(node);
    
    if (setup != null)
    {
      setup.accept(node);
    }
    
    if (layout != null)
    {
      layout.accept(node, previousElement);
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    InsertCommand<?> other = (InsertCommand<?>) obj;
    // Only the creator is compared, which for lambdas means identity; diagram, position and
    // callbacks never affect equality.
    return new EqualsBuilder().append(creator, other.creator).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(creator).toHashCode();
  }

  private static class LegacyNodeCreator
  {
    private static NodeElement createNode(ch.veltavan.ivy.process.model.BaseProcess process, ZClass newNode)
    {
      ZObject parent = process.getLegacyAPI().getZObject();
      // Subnet classes are created through createEmbedded, and all others through createField.
      boolean insertSubnet = ClassFinderAssistant.getInstance().isSubnetZClass(newNode);

      // Relies on the result of add() implementing LegacyNodeCreatorService; if it does not, the
      // cast throws ClassCastException.
      LegacyNodeCreatorService legacyService = (LegacyNodeCreatorService)process.add();
      if (insertSubnet)
      {
        // The created field is resolved to its object under the parent and wrapped as a model
        // element.
        return element(parent.findSubnode(legacyService.createEmbedded(newNode)));
      }
      return element(parent.findSubnode(legacyService.createField(newNode)));
    }

    private static NodeElement element(ZObject zo)
    {
      return (NodeElement)ProcessElementFactory.create(zo);
    }
  }

  /**
   * The layouter receives the new node and the previous element, which is null unless append or
   * appendComment found one.
   */
  public void layout(BiConsumer<T, NodeElement> layouter)
  {
    this.layout = layouter;
  }
}
