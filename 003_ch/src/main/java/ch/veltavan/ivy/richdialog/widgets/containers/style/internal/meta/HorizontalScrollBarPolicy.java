package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import javax.swing.ScrollPaneConstants;

/**
 * The constant names are the list choices for the horizontal scroll bar style entry; getPolicy
 * yields the matching ScrollPaneConstants int.
 */
public enum HorizontalScrollBarPolicy
{
  ALWAYS(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS), AS_NEEDED(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), NEVER(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

  private int policy;

  /**
   * @param p
   *          The policy for the horizontal scroll bar.
   */
  HorizontalScrollBarPolicy(int p)
  {
    this.policy = p;
  }

  /**
   * @return the policy
   */
  public int getPolicy()
  {
    return policy;
  }
}
