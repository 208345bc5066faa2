/*
 * Exposes shared BPMN2, DI and DC factory instances, set once when the class loads.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import org.eclipse.bpmn2.Bpmn2Factory;
import org.eclipse.bpmn2.di.BpmnDiFactory;
import org.eclipse.bpmn2.di.impl.BpmnDiFactoryImpl;
import org.eclipse.bpmn2.impl.Bpmn2FactoryImpl;
import org.eclipse.dd.dc.DcFactory;
import org.eclipse.dd.dc.impl.DcFactoryImpl;

public class BpmFactory {

  public static final Bpmn2Factory BPMN2;
  public static final BpmnDiFactory DIAGRAM;
  public static final DcFactory DRAW;

  static {
    // Each init call runs before its eINSTANCE is read, in the same order for all three factories.
    Bpmn2FactoryImpl.init();
    BPMN2 = Bpmn2Factory.eINSTANCE;

    BpmnDiFactoryImpl.init();
    DIAGRAM = BpmnDiFactory.eINSTANCE;

    DcFactoryImpl.init();
    DRAW = DcFactory.eINSTANCE;
  }
}
