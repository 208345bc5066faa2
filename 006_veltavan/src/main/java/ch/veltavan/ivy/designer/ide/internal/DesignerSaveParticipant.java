package ch.veltavan.ivy.designer.ide.internal;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;

/**
 * Save participant to the workspace. Does nothing in any of the save phases.
 */
@SuppressWarnings("deprecation")
public class DesignerSaveParticipant implements ISaveParticipant
{

  /**
   * All four save phases are empty, so the participant writes nothing and has nothing to roll
   * back.
   */
  @Override
  public void doneSaving(ISaveContext context)
  {
  }

  @Override
  public void prepareToSave(ISaveContext context)
  {
  }

  @Override
  public void rollback(ISaveContext context)
  {
  }

  @Override
  public void saving(ISaveContext context)
  {
  }

}
