/*
 * Describes a direct arc from a chosen anchor port to a chosen target port, with no new gates, and
 * builds it through ZFBuildArc2Command.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.Locale;

public class ConnectionInfo extends AbstractConnectionInfo {
  public final ZField anchPort;
  public final ZField targPort;

  ConnectionInfo(ZClass bc, ZClass at, ZField af, ZField ap, ZField tf, ZField tp) {
    super(bc, at, af, tf);
    anchPort = ap;
    targPort = tp;
  }

  /**
   * Uses the default locale of the JVM.
   */
  @Override
  public ZFClassCommand createCommand(ZFacade zFacade) {
    return new ZFBuildArc2Command(bigClass, arcType,
            anchorField, anchPort, targetField, targPort, zFacade, Locale.getDefault());
  }

  /**
   * Rejects a duplicate, but only when both end classes are standard. If any arc field in the
   * containing class already has its tail connected to the anchor port and its head connected to
   * the target port, the candidate is invalid. Non-standard end classes always pass this check.
   */
  @Override
  public boolean isValidConnection() {
    if (anchorField.getZClass().isStandard() && targetField.getZClass().isStandard()) {
      ZPath anchorPath = new ZPath(anchorField, anchPort);
      ZPath targetPath = new ZPath(targetField, targPort);
      // Only fields whose class has an arc type are examined, and the search stops at the first
      // matching arc.
      for (ZField f : bigClass.fields()) {
        if (f.getZClass().getArcType() != null) {
          if (bigClass.hasConnection(new ZConnection(anchorPath, new ZPath(f, f.getZClass().fieldWithAspect(Aspects.TAIL))))) {
            if (bigClass.hasConnection(new ZConnection(targetPath, new ZPath(f, f.getZClass().fieldWithAspect(Aspects.HEAD))))) {
              return false;
            }
          }
        }
      }
    }
    return true;
  }
}
