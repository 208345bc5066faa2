package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import javax.swing.ScrollPaneConstants;

/**
 * The constant names are the list choices for the vertical scroll bar style entry; getPolicy
 * yields the matching ScrollPaneConstants int.
 */
public enum VerticalScrollBarPolicy
{
  ALWAYS(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS), AS_NEEDED(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED), NEVER(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

  private int policy;

  /**
   * @param p
   *          The policy for the vertical scroll bar.
   */
  VerticalScrollBarPolicy(int p)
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
