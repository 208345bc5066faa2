/*
 * Checks that undoing a ZFArcRepositionCommand brings back the route of an annotation arc attached
 * to the repositioned arc, even when the arc's own position command also moves that annotation.
 * Net holds an arc and an annotation arc connected through port fields, and the annotation starts
 * with waypoints at x=1. A stub computer returns a command to x=3 for the annotation and, for the
 * arc, a command that moves the annotation to x=2 and puts back what it saw on undo. After execute
 * and undo, the annotation must be at x=1 again.
 */
package ch.veltavan.ivy.components.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.components.ArcZClass;
import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.PortZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFArcTypeCommand;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFFriendsCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import org.junit.jupiter.api.Test;

class ZFArcRepositionCommandTest
{
  @Test
  void undoRestoresTheOriginalRouteOfAnAttachedAnnotationArc()
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    PortZClass port = (PortZClass) buildClass(module, "Port", PortZClass.class, zf);
    new ZFFriendsCommand(port, port, zf).execute();
    ZClass arcClass = buildClass(module, "Arc", ArcZClass.class, zf);
    new ZFArcTypeCommand(arcClass, "PushArc", zf).execute();
    ZField ai = build(arcClass, port, "ai", zf);
    ZField end = build(arcClass, port, "end", zf);
    ZClass net = buildClass(module, "Net", BigZClass.class, zf);
    // Both arc fields get a null id, and the build helper names every field f.
    ZField arc = build(net, arcClass, null, zf);
    ZField annotation = build(net, arcClass, null, zf);
    // Connects the arc's ai port to the annotation's end port inside Net, which attaches the
    // annotation to the arc.
    new ZFConnectCommand(net, arc, ai, annotation, end, zf).execute();
    ArcVisualAttr annotationVa = (ArcVisualAttr) annotation.getVisualAttr();
    // The x=1 route is the starting state that undo has to restore.
    Waypoints original = waypoints(1);
    annotationVa.setWaypoints(original);

    // Like the real position command, the one for the arc also reroutes the annotation arc.
    DefaultArcComputerZ computer = new DefaultArcComputerZ(zf)
    {
      @Override
      public ZFArcPositionCommand repositionArc(ZField arcField)
      {
        // A request for the annotation gets a plain position command towards x=3.
        if (arcField == annotation)
        {
          return new ZFArcPositionCommand(arcField, false, zf, waypoints(3));
        }
        // For any other field, which is the arc here, execute moves the annotation rather than the
        // arc, and undo writes back the route saved at execute.
        return new ZFArcPositionCommand(arcField, false, zf, waypoints(9))
        {
          private Waypoints old;

          @Override
          protected void performExecute()
          {
            // old holds whatever route the annotation had when this command ran, either x=1 or a
            // route set by a command that ran earlier, and performUndo writes exactly that value
            // back.
            old = annotationVa.getWaypoints();
            annotationVa.setWaypoints(waypoints(2));
          }

          @Override
          protected void performUndo()
          {
            annotationVa.setWaypoints(old);
          }
        };
      }
    };
    ZFArcRepositionCommand command = new ZFArcRepositionCommand(arc, computer, zf);
    command.execute();

    command.undo();

    assertEquals(original, annotationVa.getWaypoints());
  }

  private static ZClass buildClass(ComponentModule module, String name, Class<? extends ZClass> type, ZFacade zf)
  {
    ZFBuildClassCommand command = new ZFBuildClassCommand(name, type, module, zf);
    command.execute();
    return command.getZClass();
  }

  private static ZField build(ZClass owner, ZClass type, String id, ZFacade zf)
  {
    ZFBuildFieldCommand command = new ZFBuildFieldCommand(owner, type, id, "f", zf);
    command.execute();
    return command.getField();
  }

  /**
   * Builds a two-point vertical route from (x, 0) to (x, 10), so x alone tells the routes apart
   * when assertEquals compares them.
   */
  private static Waypoints waypoints(int x)
  {
    return new Waypoints(new Position(x, 0), new Position(x, 10));
  }
}
