package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.security.context.BaseUrlPath;

public interface ApplicationConstants
{
  /**
   * Works only by identity: no other object can equal this private instance.
   */
  Object INTERNAL_SYSTEM_EVENT_TOKEN = new Object();
  String IVY_APP_NAME_KEY = "ch.veltavan.ivy.application.IApplication.Name";

  /**
   * @return the name of the engine's base context; empty when the base is the web server's root
   */
  static String baseContextName()
  {
    return BaseUrlPath.BASE_CONTEXT_NAME;
  }

  /**
   * @return the path of the engine's base context, e.g. <code>/name</code>; empty for the root
   */
  static String baseContextPath()
  {
    return BaseUrlPath.BASE_CONTEXT_PATH;
  }

  /**
   * @param path a path relative to the base context, e.g. <code>system/</code>
   * @return the absolute path below the base context, e.g. <code>/system/</code>
   */
  static String baseContextPath(String path)
  {
    return baseContextPath() + "/" + path;
  }
}
