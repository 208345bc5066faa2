package ch.veltavan.ivy.application.restricted;

public interface ApplicationConstants
{
  /**
   * Works only by identity: no other object can equal this private instance.
   */
  Object INTERNAL_SYSTEM_EVENT_TOKEN = new Object();
  String IVY_APP_NAME_KEY = "ch.veltavan.ivy.application.IApplication.Name";
}
