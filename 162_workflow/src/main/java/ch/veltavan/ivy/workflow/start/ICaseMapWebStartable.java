package ch.veltavan.ivy.workflow.start;

import java.util.UUID;

/**
 * A {@link IWebStartable} which is configured to create a new case and stores
 * its id in a {@link ch.veltavan.ivy.workflow.ICaseMap}. It is not a 'real' business start
 * (meaning a 'select ...' HD-Item visible element in the Designer). Therefore it does not show up in a webstartables
 * list (like {@link ISessionStartables#all()}).
 * <p> a {@link ch.veltavan.ivy.workflow.ICase} which is started by this {@link ICaseMapWebStartable}
 * contains a {@link ch.veltavan.ivy.workflow.ICaseMap}.</p>
 */
public interface ICaseMapWebStartable extends IWebStartable
{
  /**
   * @return Id of the CaseMapStart. Is null for persistent {@link IWebStartable}s.
   */
  public UUID uuid();
}
