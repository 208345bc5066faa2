package ch.veltavan.ivy.ulc.server;

/**
 * A container of a rich dialog whose input widgets are validated together; its container context
 * gives the validator of those widgets and the validator manager of the dialog.
 */
public interface IULCYContainer
{
  ULCYContainerContext getContainerContext();
}
