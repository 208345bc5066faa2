// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractCompCoreQueryFactory;
import org.eclipse.jst.jsf.common.internal.componentcore.DefaultCompCoreQueryFactory;

/** The facelet core plug-in: its id and log. */
public final class FaceletCorePlugin
{
  public static final String PLUGIN_ID = "org.eclipse.jst.jsf.facelet.core";
  private static final FaceletCorePlugin DEFAULT = new FaceletCorePlugin();
  private static final ILog LOG = Platform.getLog(FaceletCorePlugin.class);
  private final AbstractCompCoreQueryFactory compCoreQueryFactory = new DefaultCompCoreQueryFactory();

  private FaceletCorePlugin()
  {
  }

  public static FaceletCorePlugin getDefault()
  {
    return DEFAULT;
  }

  public static void log(String message, Throwable ex)
  {
    LOG.log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
  }

  public AbstractCompCoreQueryFactory getCompCoreQueryFactory()
  {
    return compCoreQueryFactory;
  }
}
