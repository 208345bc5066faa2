/*
 * Start-engine pulldown that does not switch to the engine perspective.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

public class StartEngineAction extends AbstractStartEngineAction
{
  public StartEngineAction()
  {
    super(false);
  }
}
