/*
 * Start-engine pulldown that also switches to the engine perspective.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

public class StartEngineShowPageAction extends AbstractStartEngineAction
{
  public StartEngineShowPageAction()
  {
    super(true);
  }
}
