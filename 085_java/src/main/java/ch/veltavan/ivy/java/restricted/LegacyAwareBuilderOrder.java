package ch.veltavan.ivy.java.restricted;

import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public final class LegacyAwareBuilderOrder
{
  private LegacyAwareBuilderOrder()
  {
  }

  public static List<String> get(IJavaConfiguration config, Logger logger) throws CoreException
  {
    return orderLegacyAware(config.getBuilderIdentifiers(), logger);
  }

  /**
   * Moves the webservice process builder in front of the Java builder for projects
   * that still use the deprecated builder order.
   *
   * @param  builderIdentifiers builders that need to be adjusted
   */
  private static List<String> orderLegacyAware(Set<String> builderIdentifiers, Logger logger)
  {
    // The copy keeps the set's iteration order and can be changed without touching the
    // configuration's set.
    List<String> ids = new LinkedList<>(builderIdentifiers);
    int javaPos = ids.indexOf(Builder.Java.getId());
    int wsProcPos = ids.indexOf(Builder.WebserviceProcess.getId());
    // Nothing changes if either builder is missing or the webservice builder already comes first.
    if (javaPos != -1 && wsProcPos != -1 && wsProcPos > javaPos)
    {
      logger.warn("DEPRECATED builder order (pre 6.3.0): adjusting 'WebserviceProcessBuilder'"
              + " to run before 'JavaBuilder'. Convert your project with the latest Designer "
              + "to get rid of this warning!");
      // The webservice builder sits after Java, so removing it leaves javaPos valid. Example: [A,
      // Java, B, WS] becomes [A, WS, Java, B].
      ids.remove(Builder.WebserviceProcess.getId());
      ids.add(javaPos, Builder.WebserviceProcess.getId());
    }
    return ids;
  }
}
