/*
 * Arc-building command that also reports the arc field it created and a readable summary of the
 * arc's two ends.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

import java.util.Locale;

public class ZFBuildArc2Command extends ZFBuildArcCommand implements INewArc {

  public ZFBuildArc2Command(ZClass bigClass, ZClass arcClass,
          ZField fieldA, ZField subA, ZField fieldB, ZField subB,
          ZFacade zf, Locale currentLanguage) {
    super(bigClass, arcClass, fieldA, subA, fieldB, subB, zf);
  }

  @Override
  public ZField getArcField() {
    return getField();
  }

  /**
   * Each end is shown as node name, a dot, then the port name. A blank node name falls back to its
   * class name, and a port with an XML access object uses its visible name. For example, a tail
   * node with a blank name of class Task and port out, and a head node Review with port in, give
   * "Task.out --> Review.in".
   */
  @Override
  public String toDisplayString(String newGate, Locale locale) {
    String nodeNameTail = fieldAtTail.getName();
    if (nodeNameTail.trim().length() == 0) {
      nodeNameTail = fieldAtTail.getZClass().getName();
    }
    if (subAtTail.getXMLAccessObject() != null) {
      nodeNameTail += "." + subAtTail.getVisibleName();
    }
    else {
      nodeNameTail += "." + subAtTail.getName();
    }

    String nodeNameHead = fieldAtHead.getName();
    if (nodeNameHead.trim().length() == 0) {
      nodeNameHead = fieldAtHead.getZClass().getName();
    }
    if (subAtHead.getXMLAccessObject() != null) {
      nodeNameHead += "." + subAtHead.getVisibleName();
    }
    else {
      nodeNameHead += "." + subAtHead.getName();
    }

    return nodeNameTail + " --> " + nodeNameHead;
  }
}
