package ch.veltavan.ivy.designer.cm.ui.actions.covactions;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.actions.ActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;

public abstract class ContentObjectValueAction extends ContentAction
{
  /**
   * This is fixed at construction and may be null, as the add action passes null. Subclasses check
   * it before use.
   */
  private final ContentObjectValue cov;

  public ContentObjectValueAction(ActionManager manager, ContentObjectValue cov)
  {
    super(manager);
    this.cov = cov;
  }

  /**
   * Get the content object value on which this action shall act.
   *
   * @return the content object value on which this action shall act.
   */
  protected ContentObjectValue getContentObjectValue()
  {
    return cov;
  }
}
