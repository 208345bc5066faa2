/*
 * Creates a new arc from a source node to a target inside the same process. The constructor
 * rejects a null source or target and elements with different parents. The setters for the id, the
 * gates and the update flag must be called before execute. execute goes through connectWithArc,
 * which uses an ArcCommandFinder to collect connection infos, picks one, configures and runs its
 * command, and returns a ConnectResult. execute then looks up the arc object in the parent
 * process, wraps it as a Connector and, if updateConnected is set, runs ConnectionUpdateService on
 * it.
 */
package ch.veltavan.ivy.process.acl.service.operation;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.connect.AbstractConnectionInfo;
import ch.veltavan.ivy.components.connect.ArcCommandFinder;
import ch.veltavan.ivy.components.connect.ConnectionInfo;
import ch.veltavan.ivy.components.connect.INewArc;
import ch.veltavan.ivy.components.connect.INewGates;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.HierarchicElementZ;
import ch.veltavan.ivy.process.acl.NodeElementZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ConnectOperationZ
{

  private static final Logger LOGGER = Logger.getLogger(ConnectOperationZ.class);
  private final NodeElementZ source;
  private final HierarchicElementZ target;

  private String id;
  private String fromGateId;
  private String toGateId;
  /**
   * By default the connected nodes are updated after the arc is created. Pass false to
   * updateConnected to skip that.
   */
  private boolean updateConnected = true;

  public ConnectOperationZ(NodeElement source, HierarchicElement target)
  {
    // The casts accept only the Z implementations and throw ClassCastException for any other type.
    // A null passes the cast and is rejected by validate.
    this.source = (NodeElementZ) source;
    this.target = (HierarchicElementZ) target;
    validate();
  }

  private void validate() throws IllegalArgumentException
  {
    API.checkParameterNotNull(source, "source");
    API.checkParameterNotNull(target, "target");
    // The null checks above must come first, because this comparison dereferences both elements.
    if (!source.getParent().equals(target.getParent()))
    {
      throw new IllegalArgumentException(
              "Can not connect source '" + source + "' with target '" + target + "' as they are not within the same (sub-)Process.");
    }
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void updateConnected(boolean update)
  {
    this.updateConnected = update;
  }

  /**
   * fromGateId selects the anchor port by field identifier, and it is also passed to setInGateId
   * on INewGates commands.
   */
  public void setFromGateId(String fromGateId)
  {
    this.fromGateId = fromGateId;
  }

  /**
   * toGateId chooses among several connection infos by target port identifier, and it is also
   * passed to setOutGateId on INewGates commands.
   */
  public void setTargetGateId(String toGateId)
  {
    this.toGateId = toGateId;
  }

  private ZFacade getFacade()
  {
    ProcessZ root = source.getRootProcess();
    return root.internal().getZFacade();
  }

  public Connector execute()
  {
    ConnectResult connectResult = connectWithArc(getFacade());
    ZField arcField = connectResult.getArc();
    // The arc is null when no command was found, or when the command was neither a
    // ZFBuildArcCommand nor an INewArc.
    if (arcField == null)
    {
      return null;
    }
    ZObject parentProcess = LegacyAPI.of(source.getParent()).getZObject();
    // The arc is looked up in the same parent process object that connectWithArc built it in.
    ZObject arc = parentProcess.findSubnode(arcField);
    Connector connector = ProcessElementFactory.create(arc, Connector.class);

    if (updateConnected)
    {
      ConnectionUpdateService.update(connector);
    }
    return connector;
  }

  public ConnectResult connectWithArc(ZFacade zf)
  {
    ZObject parentProcess = LegacyAPI.of(source.getParent()).getZObject();
    ConnectResult connectResult = connectWithArc(parentProcess.getZClass(), zf,
            LegacyAPI.of(source).getZObject().getField(),
            LegacyAPI.of(target).getZObject().getField());
    return connectResult;
  }

  private Optional<ZFClassCommand> createArcCommand(ZClass process, ZFacade zFacade, ZField start,
          ZField end)
  {
    // The anchor port is the start's main out port, or its plain out port if there is none. A
    // fromGateId replaces it with the start field whose identifier matches, and findGate returns
    // null when nothing matches.
    ArcCommandFinder arcCmdFinder = new ArcCommandFinder(process, zFacade, start, end)
            .anchorPort(getOutPort(start));
    if (fromGateId != null)
    {
      arcCmdFinder.anchorPort(findGate(start, fromGateId));
    }

    List<AbstractConnectionInfo> connectionInfos = arcCmdFinder.findCommandsInfo();
    if (connectionInfos.isEmpty())
    {
      return Optional.empty();
    }

    // The first info is used by default. When there are several, a ConnectionInfo whose target
    // port identifier equals toGateId wins; otherwise the first one is kept and a warning is
    // logged.
    AbstractConnectionInfo info = connectionInfos.get(0);
    if (connectionInfos.size() > 1)
    {
      Optional<AbstractConnectionInfo> existingTarget = Optional.ofNullable(toGateId)
              .flatMap(gId -> findGateTarget(gId, connectionInfos));
      if (existingTarget.isPresent())
      {
        info = existingTarget.get();
      }
      else
      {
        LOGGER.warn(
                "Multiple arc connections are possible between {0} and {1}. The evaluated and drawn arc could be wrong.",
                new Object[] {start, end});
      }
    }

    ZFClassCommand arcCreateCommand = info.createCommand(zFacade);
    configure(arcCreateCommand);

    return Optional.of(arcCreateCommand);
  }

  /**
   * Only ZFBuildFieldCommand gets the id, which may be null when setId was never called. Gate ids
   * are set only on INewGates commands and only when they are not null.
   */
  private void configure(ZFClassCommand arcCreateCommand)
  {
    if (arcCreateCommand instanceof ZFBuildFieldCommand)
    {
      ZFBuildFieldCommand build = (ZFBuildFieldCommand) arcCreateCommand;
      build.setId(id);
    }
    if (arcCreateCommand instanceof INewGates)
    {
      INewGates newGates = (INewGates) arcCreateCommand;
      if (fromGateId != null)
      {
        newGates.setInGateId(fromGateId);
      }
      if (toGateId != null)
      {
        newGates.setOutGateId(toGateId);
      }
    }
  }

  private ConnectResult connectWithArc(ZClass process, ZFacade zf, ZField start, ZField end)
  {
    Optional<ZFClassCommand> arcCmdCreator = createArcCommand(process, zf, start, end);
    if (arcCmdCreator.isEmpty())
    {
      return new ConnectResult(null, null, null);
    }
    ZFClassCommand arcCreateCommand = arcCmdCreator.get();
    arcCreateCommand.execute();

    // A ZFBuildArcCommand yields only the arc field, with both gate lists null. An INewArc command
    // yields the arc plus gate lists, which are empty when it is not also INewGates.
    if (arcCreateCommand instanceof ZFBuildArcCommand)
    {
      ZField arcField = ((ZFBuildArcCommand) arcCreateCommand).getField();
      return new ConnectResult(arcField, null, null);
    }
    else if (arcCreateCommand instanceof INewArc)
    {
      return resultWithGates(arcCreateCommand);
    }
    return new ConnectResult(null, null, null);
  }

  private static ConnectResult resultWithGates(ZFClassCommand arcCreateCommand)
  {
    List<ZField> gatesOfStart = new ArrayList<>();
    List<ZField> gatesOfEnd = new ArrayList<>();
    // gateTypes runs parallel to gateFields: true puts the gate with the end, false with the
    // start. For example, fields g1 and g2 with types false and true give start [g1] and end [g2].
    if (arcCreateCommand instanceof INewGates)
    {
      INewGates newGates = (INewGates) arcCreateCommand;
      ZField[] gateFields = newGates.getGateFields();
      boolean[] gateTypes = newGates.getGateTypes();
      for (int i = 0; i < gateFields.length; i++)
      {
        ZField gate = gateFields[i];
        boolean gateBelongsToEnd = gateTypes[i];
        if (gateBelongsToEnd)
        {
          gatesOfEnd.add(gate);
        }
        else
        {
          gatesOfStart.add(gate);
        }
      }
    }
    final ZField arcField = ((INewArc) arcCreateCommand).getArcField();
    return new ConnectResult(arcField, gatesOfStart, gatesOfEnd);
  }

  /**
   * Searches every field of the start's class for a matching identifier, and returns null if none
   * matches.
   */
  private static ZField findGate(ZField start, String inGateId)
  {
    List<ZField> fields = start.getZClass().fields();
    for (ZField zF : fields)
    {
      if (inGateId.equals(zF.getFieldIdentifier()))
      {
        return zF;
      }
    }
    return null;
  }

  /**
   * Only ConnectionInfo entries have a target port to compare, so other AbstractConnectionInfo
   * kinds are skipped.
   */
  private static Optional<AbstractConnectionInfo> findGateTarget(String outGateId, List<AbstractConnectionInfo> connectionInfos)
  {
    for (AbstractConnectionInfo cInfo : connectionInfos)
    {
      if (cInfo instanceof ConnectionInfo)
      {
        ConnectionInfo existing = (ConnectionInfo) cInfo;
        if (outGateId.equals(existing.targPort.getFieldIdentifier()))
        {
          return Optional.of(existing);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Prefers the MAIN_OUT aspect field and falls back to OUT. It returns null if the class has
   * neither.
   */
  public static ZField getOutPort(ZField start)
  {
    ZField outPort = start.getZClass().fieldWithAspect(Aspects.MAIN_OUT);
    if (outPort == null)
    {
      outPort = start.getZClass().fieldWithAspect(Aspects.OUT);
    }
    return outPort;
  }

  /**
   * Prefers the MAIN_IN aspect field and falls back to IN. It returns null if the class has
   * neither.
   */
  public static ZField getInPort(ZField end)
  {
    ZField inPort = end.getZClass().fieldWithAspect(Aspects.MAIN_IN);
    if (inPort == null)
    {
      inPort = end.getZClass().fieldWithAspect(Aspects.IN);
    }
    return inPort;
  }

  /**
   * A null arc means no arc was created. The gate lists are null in that case and when a
   * ZFBuildArcCommand built the arc.
   */
  public static class ConnectResult
  {

    private final ZField arc;
    private final List<ZField> gatesOfStart;
    private final List<ZField> gatesOfEnd;

    public ConnectResult(ZField arc, List<ZField> gatesOfStart, List<ZField> gatesOfEnd)
    {
      this.arc = arc;
      this.gatesOfStart = gatesOfStart;
      this.gatesOfEnd = gatesOfEnd;
    }

    public ZField getArc()
    {
      return arc;
    }

    public List<ZField> getGatesOfStart()
    {
      return gatesOfStart;
    }

    public List<ZField> getGatesOfEnd()
    {
      return gatesOfEnd;
    }
  }
}
