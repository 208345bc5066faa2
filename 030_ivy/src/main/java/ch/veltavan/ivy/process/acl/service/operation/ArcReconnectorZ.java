/*
 * Replaces an arc with a new arc to another target while keeping the old arc's identifier, texts,
 * visual attributes and optional waypoints. createArcCommand must run before execute, because its
 * postInit call fills arcTail, anchorPort and anchor, and reconnect and replaceArcConnection read
 * these fields. execute caches facade notifications, deletes the old arc field, runs the chosen
 * command, copies the saved data onto the new arc and reorders the other connections on the anchor
 * port. It then wraps the new arc as a Connector and passes it to ConnectionUpdateService.
 */
package ch.veltavan.ivy.process.acl.service.operation;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZFDisconnectCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.connect.ArcCommandFinder;
import ch.veltavan.ivy.components.connect.INewArc;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.DefaultArcComputerZ;
import ch.veltavan.ivy.components.visual.ZFArcPositionCommand;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class ArcReconnectorZ
{

  private final ZObject root;
  private final ZObject arc;
  private final ZFacade zFac;
  private final ZField arcField;
  private final DefaultArcComputerZ defaultArcComputer;
  /**
   * The tail subnode of the old arc, the first port it is connected to, and the node that owns
   * that port. postInit refreshes all three on every createArcCommand call.
   */
  private ZObject arcTail;
  private ZObject anchorPort;
  private ZObject anchor;
  /**
   * While this is null, the new arc keeps the positions computed by repositionArc.
   */
  private Waypoints arcPoints;

  public ArcReconnectorZ(ZObject root, ZObject arc, ZFacade zFacade)
  {
    this.root = root;
    this.arc = arc;
    zFac = zFacade;
    arcField = arc.getField();
    defaultArcComputer = new DefaultArcComputerZ(zFacade);
  }

  public ArcReconnectorZ waypointsOf(Waypoints copyArcPoints)
  {
    this.arcPoints = copyArcPoints;
    return this;
  }

  /**
   * Candidates run from the anchor node to the target, keep the existing anchor port, and skip the
   * tail valency check. A null or empty candidate list gives empty. A single candidate is returned
   * without calling the selector, and a null from the selector also gives empty.
   */
  public Optional<SpecsCommand> createArcCommand(ZObject target, Function<List<SpecsCommand>, SpecsCommand> selector)
  {
    postInit();
    ArcCommandFinder evaluation = new ArcCommandFinder(root.getZClass(), zFac, anchor.getField(), target.getField())
            .anchorPort(anchorPort.getField())
            .checkValencyTail(false);
    List<SpecsCommand> commands = evaluation.findCommands();
    if (commands == null || commands.isEmpty())
    {
      return Optional.empty();
    }
    if (commands.size() == 1)
    {
      return Optional.of(commands.get(0));
    }
    SpecsCommand createArcCommand = selector.apply(commands);
    return Optional.ofNullable(createArcCommand);
  }

  public Connector execute(SpecsCommand createArcCommand)
  {
    // updateConnectedNodes returns at once on null, so calling it before the null check has no
    // effect when no arc was created.
    ZObject newArc = executeZ(createArcCommand);
    updateConnectedNodes(newArc);
    if (newArc == null)
    {
      return null;
    }
    return ProcessElementFactory.create(newArc, Connector.class);
  }

  private ZObject executeZ(SpecsCommand createArcCommand)
  {
    // Notifications stay cached for the whole reconnect, and the finally block flushes them even
    // if a command throws.
    zFac.cacheNotifications();
    try
    {
      return reconnect(createArcCommand);
    }
    finally
    {
      zFac.flushNotifications();
    }
  }

  private void postInit()
  {
    arcTail = zFac.findSubnodeWithAspect(Aspects.TAIL, arc);
    List<ZObject> neighbors = zFac.neighborsOf(arcTail);
    if (neighbors.isEmpty())
    {
      return;
    }
    anchorPort = neighbors.get(0);
    anchor = anchorPort.getSupernode();
  }

  private ZObject reconnect(SpecsCommand createArcCommand)
  {
    // The old visual attributes and texts are read first, because the old arc field is deleted
    // further down.
    ArcVisualAttr oldAttr = (ArcVisualAttr) arcField.getVisualAttr();

    Map<String, String> texts = copyTextsTo();

    if (createArcCommand instanceof INewArc newArc)
    {
      // The new arc is given the old field's identifier before the old field is deleted, so the
      // replacement keeps the same id.
      newArc.setId(arcField.getFieldIdentifier());
      new ZFDeleteFieldsCommand(arcField, zFac).execute();
    }

    createArcCommand.execute();

    // A command that is not an INewArc still runs, but the result stays null, so execute returns
    // null.
    ZObject newArc = null;
    if (createArcCommand instanceof INewArc)
    {
      ZField newField = ((INewArc) createArcCommand).getArcField();
      newArc = root.findSubnode(newField);
      ZObject newArcTail = zFac.findSubnodeWithAspect(Aspects.TAIL, newArc);

      applyTexts(texts, newField);
      copyVisualTo(newField, oldAttr);
      replaceArcConnection(newArcTail);

      // Waypoints are applied last, after copyVisualTo has repositioned the arc, so they replace
      // the computed positions.
      if (arcPoints != null)
      {
        new ZFArcPositionCommand(newField, zFac, arcPoints).execute();
      }
    }
    return newArc;
  }

  private Map<String, String> copyTextsTo()
  {
    Map<String, String> texts = new HashMap<>();
    // Texts are stored under the key field's name. applyTexts later looks that name up as an
    // aspect on the new arc's class.
    for (ZField key : arcField.textKeys())
    {
      texts.put(key.getName(), arcField.getText(key));
    }
    return texts;
  }

  private void applyTexts(Map<String, String> texts, ZField newField)
  {
    texts.entrySet().stream().forEach(et ->
    {
      // Texts whose key has no matching aspect field on the new arc's class are dropped.
      ZField field = newField.getZClass().fieldWithAspect(et.getKey());
      if (field != null)
      {
        new ZFTextCommand(newField, field, et.getValue(), zFac).execute();
      }
    });
  }

  private void copyVisualTo(ZField newField, ArcVisualAttr vaOld)
  {
    ArcVisualAttr vaNew = (ArcVisualAttr) newField.getVisualAttr();
    vaNew.copyFrom(vaOld);
    // After the old attributes are copied, the arc is repositioned by the default arc computer to
    // fit the new endpoints.
    defaultArcComputer.repositionArc(newField).execute();
  }

  /**
   * Re-connects the connections that followed the old tail on the anchor port,
   * so they keep their order relative to the new arc tail.
   * @param newArcTail new arc connection point
   */
  private void replaceArcConnection(ZObject newArcTail)
  {
    ZPath anchorPath = new ZPath(anchor.getField(), anchorPort.getField());
    boolean reorder = false;
    // Only neighbors that come after the old tail and before the new tail are disconnected and
    // connected again. For example, with port neighbors A, old tail, B, new tail, C, only B is
    // reconnected, and A and C stay as they are.
    for (ZObject neighbor : zFac.neighborsOf(anchorPort))
    {
      if (neighbor.equals(arcTail))
      {
        reorder = true;
        continue;
      }
      if (neighbor.equals(newArcTail))
      {
        reorder = false;
        continue;
      }
      if (reorder)
      {
        ZPath arcPath = new ZPath(neighbor.getSupernode().getField(), neighbor.getField());
        new ZFDisconnectCommand(root.getZClass(), anchorPath, arcPath, zFac).execute();
        new ZFConnectCommand(root.getZClass(), anchorPath, arcPath, zFac).execute();
      }
    }
  }

  private void updateConnectedNodes(ZObject newArc)
  {
    if (newArc == null)
    {
      return;
    }
    // The new arc is wrapped as a Connector so that ConnectionUpdateService can update the nodes
    // it connects.
    Connector connector = ProcessElementFactory.create(newArc, Connector.class);
    ConnectionUpdateService.update(connector);
  }
}
