/*
 * Moves an existing connector to a new target through an ArcReconnectorZ built from the
 * connector's legacy objects and its root process environment. Callers can configure it fluently
 * with userSelectable and waypoints, then call to, which builds a reconnect command and executes
 * it.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.service.operation.ArcReconnectorZ;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class ReconnectService<TARGET extends HierarchicElement>
{
  private final ArcReconnectorZ reconnector;
  /**
   * Without userSelectable, the first offered option is taken; an empty options list makes get(0)
   * throw.
   */
  private Function<List<?>, Object> selector = options -> options.get(0);

  public ReconnectService(Connector connector) {
    API.checkParameterNotNull(connector, "connector");
    // The root process is cast to ProcessZ, so any other root process type throws a
    // ClassCastException here.
    ProcessEnvironmentZ env = ((ProcessZ) connector.getRootProcess()).internal();
    ZObject arc = connector.getLegacyAPI().getZObject();
    this.reconnector = new ArcReconnectorZ(
        connector.getParentProcess().getLegacyAPI().getZObject(), arc,
        env.getZFacade(), env.getConfigurator());
  }
  
  public ReconnectService<TARGET> userSelectable(Function<List<?>, Object> userSelector) {
    API.checkParameterNotNull(userSelector, "userSelector");
    this.selector = userSelector;
    return this;
  }
  
  public ReconnectService<TARGET> waypoints(Waypoints points) {
    reconnector.waypointsOf(points);
    return this;
  }
  
  public Connector to(TARGET target) {
    API.checkParameterNotNull(target, "target");
    Optional<SpecsCommand> command = reconnector.createArcCommand(target.getLegacyAPI().getZObject(),
            opts -> (SpecsCommand) selector.apply(opts));
    // An empty command yields null, and nothing is executed.
    if (command.isEmpty()) {
      return null;
    }
    return reconnector.execute(command.get());
  }
}
