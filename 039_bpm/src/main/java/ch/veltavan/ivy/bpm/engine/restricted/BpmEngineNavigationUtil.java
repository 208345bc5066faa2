/*
 * Static shortcuts that resolve a process model version's engine through the global engine
 * manager, and from that engine its model service.
 */
package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;

public interface BpmEngineNavigationUtil {
  
  static IBpmEngine getBpmEngine(IProcessModelVersion pmv) {
    return IBpmEngineManager.instance().getBpmEngine(pmv);
  }
  
  static IBpmEngineModelService getBpmModelService(IProcessModelVersion pmv) {
    return getBpmEngine(pmv).getModelService();
  }
}
