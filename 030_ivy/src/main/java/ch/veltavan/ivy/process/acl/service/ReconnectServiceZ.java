/*
 * Reconnects an existing connector so that it ends at a new target, by handing the connector's
 * parent process object, its arc object and the root process's facade to an ArcReconnectorZ. The
 * waypoints and the user selector can be set in a fluent chain before to() is called, and both are
 * used only by that call.
 */
package ch.veltavan.ivy.process.acl.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.service.operation.ArcReconnectorZ;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.model.service.ReconnectService;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class ReconnectServiceZ<TARGET extends HierarchicElement> implements ReconnectService<TARGET>
{
  private final ArcReconnectorZ reconnector;
  /**
   * When several arc commands are possible and no user selector has been set, the first candidate
   * is chosen.
   */
  private Function<List<?>,Object> selector = cmds -> cmds.get(0);

  public ReconnectServiceZ(Connector connector)
  {
    API.checkParameterNotNull(connector, "connector");
    ProcessEnvironmentZ env = ((ProcessZ) connector.getRootProcess()).internal();
    ZObject arc = LegacyAPI.of(connector).getZObject();
    reconnector = new ArcReconnectorZ(LegacyAPI.of(connector.getParentProcess()).getZObject(), arc, env.getZFacade());
  }

  @Override
  public ReconnectService<TARGET> userSelectable(Function<List<?>,Object> userSelector)
  {
    API.checkParameterNotNull(userSelector, "userSelector");
    selector = userSelector;
    return this;
  }

  @Override
  public ReconnectService<TARGET> waypoints(Waypoints points)
  {
    reconnector.waypointsOf(points);
    return this;
  }

  @Override
  public Connector to(TARGET target)
  {
    API.checkParameterNotNull(target, "target");
    // The user selector returns Object, so its result is cast to SpecsCommand here. A selector
    // that returns something else fails with a ClassCastException.
    Optional<SpecsCommand> command = reconnector.createArcCommand(LegacyAPI.of(target).getZObject(), cmds -> (SpecsCommand) selector.apply(cmds));
    if (command.isEmpty())
    {
      // No matching arc command, or a selector that returned null, leaves the connector untouched
      // and yields null.
      return null;
    }
    return reconnector.execute(command.get());
  }
}
