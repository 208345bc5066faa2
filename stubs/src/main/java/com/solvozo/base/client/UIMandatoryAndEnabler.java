// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/**
 * Enables its targets while all its sources are enabling (they all hold input); sources that still need input
 * are marked by the mandatory style.
 */
public class UIMandatoryAndEnabler extends UIProxy implements IEnablingTarget
{
  private final List<IEnablingSource> enablingSources = new ArrayList<>();
  private final List<IEnablingTarget> targets = new ArrayList<>();
  private UIMandatoryInputBackgroundColorStyle mandatoryStyle = new UIMandatoryInputBackgroundColorStyle();
  private boolean enabled;
  private boolean fShowHighLightColorWhenDisabled;

  /** whether a disabled source that still needs input is marked too */
  public void setShowHighLightColorWhenDisabled(boolean showWhenDisabled)
  {
    this.fShowHighLightColorWhenDisabled = showWhenDisabled;
  }

  public UIMandatoryInputBackgroundColorStyle getMandatoryStyle()
  {
    return mandatoryStyle;
  }

  public void setMandatoryStyle(UIMandatoryInputBackgroundColorStyle style)
  {
    this.mandatoryStyle = style;
  }

  /** request of the server: the source takes part */
  protected void add(IEnablingSource source)
  {
    enablingSources.add(source);
    source.addTarget(this);
  }

  protected void remove(IEnablingSource source)
  {
    enablingSources.remove(source);
    source.removeTarget(this);
  }

  public List<IEnablingSource> getEnablingSources()
  {
    return new ArrayList<>(enablingSources);
  }

  /** a source changed: the targets are enabled if all sources are enabling */
  @Override
  public void setEnabled(boolean state)
  {
    boolean all = true;
    for (IEnablingSource source : enablingSources)
    {
      boolean enabling = source.isEnabling();
      all &= enabling;
      if (source instanceof UIComponent component && mandatoryStyle != null)
      {
        mandatoryStyle.mark(!enabling && (fShowHighLightColorWhenDisabled || component.isEnabled()), component);
      }
    }
    enabled = all;
    for (IEnablingTarget target : targets)
    {
      target.setEnabled(all);
    }
  }

  public boolean isEnabled()
  {
    return enabled;
  }
}
