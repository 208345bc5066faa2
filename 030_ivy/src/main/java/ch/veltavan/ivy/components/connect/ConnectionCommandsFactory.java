/*
 * Holds shared helpers for the connection finder: the default list of arc types and the collection
 * of a field's candidate ports.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.PortZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ConnectionCommandsFactory {

  /**
   * Arc types tried when the anchor port is not a message-flow out port, in this order.
   */
  static List<ZClassType> STANDARD_ARC_PALETTE = Arrays.asList(
          ZClassType.PUSH_WF_ARC,
          ZClassType.TK_ARC,
          ZClassType.SJ_ARC,
          ZClassType.ANNOTATION_ARC);

  private ConnectionCommandsFactory() {}

  /**
   * A given port field wins and becomes a one-element list. With null, all port and gate fields of
   * the field's class are collected.
   */
  static List<ZField> portAndGateFields(ZField field, ZField portField) {
    if (portField != null) {
      ArrayList<ZField> portsAndFields = new ArrayList<>(1);
      portsAndFields.add(portField);
      return portsAndFields;
    }
    else {
      return portAndGateFields(field);
    }
  }

  /**
   * Keeps the fields of the field's class whose own class is a port or a gate, in declaration
   * order. The result may be empty but is never null.
   */
  static List<ZField> portAndGateFields(ZField field) {
    ArrayList<ZField> portsAndFields = new ArrayList<>();
    for (ZField portField : field.getZClass().fields()) {
      ZClass portClass = portField.getZClass();
      if (portClass instanceof PortZClass || portClass instanceof GateZClass) {
        portsAndFields.add(portField);
      }
    }
    return portsAndFields;
  }

}
