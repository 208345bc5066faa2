package ch.veltavan.ivy.security.context;

/**
 * The base of the engine's URLs. The engine serves its security contexts right below the root of
 * the web server, so the base context has no name.
 */
public final class BaseUrlPath
{
  /** The name of the base context; empty, since the base is the root. */
  public static final String BASE_CONTEXT_NAME = "";
  /** The path of the base context, e.g. <code>/name</code>; empty, since the base is the root. */
  public static final String BASE_CONTEXT_PATH = BASE_CONTEXT_NAME.isEmpty() ? "" : "/" + BASE_CONTEXT_NAME;

  private BaseUrlPath()
  {
  }
}
