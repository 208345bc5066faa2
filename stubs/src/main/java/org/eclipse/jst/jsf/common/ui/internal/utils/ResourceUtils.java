// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.utils;

import java.io.Closeable;
import java.io.IOException;

/** Closing of streams. */
public final class ResourceUtils
{
  private ResourceUtils()
  {
  }

  /** closes the stream (may be null); a failure to close is ignored */
  public static void ensureClosed(Closeable stream)
  {
    if (stream != null)
    {
      try
      {
        stream.close();
      }
      catch (IOException ex)
      {
        // nothing more can be done
      }
    }
  }
}
