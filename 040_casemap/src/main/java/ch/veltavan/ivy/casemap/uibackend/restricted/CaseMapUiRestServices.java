/*
 * Supplies the REST resource and filter classes for the Case Map UI backend, choosing one of two
 * sets. A designer-embedded engine or a testing run gets the designer model, process and designer
 * metrics resources. Any other mode gets the engine model and engine metrics resources.
 * NoCacheFilter is included in both sets.
 */
package ch.veltavan.ivy.casemap.uibackend.restricted;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCacheFilter;
import ch.veltavan.ivy.casemap.uibackend.internal.service.CaseMapDesignerModelRestServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.CaseMapEngineModelRestServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.MetricsDesignerServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.MetricsEngineServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.ProcessRestServiceResource;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.Arrays;
import java.util.List;

public class CaseMapUiRestServices
{
  public static final String RESOURCE_BASE_PATH = "internal/casemapui";

  private CaseMapUiRestServices()
  {
    // constant classes should not be instantiated
  }

  public static List<Class<?>> getRestClasses()
  {
    // Either condition alone selects the designer set, which is the only set containing
    // ProcessRestServiceResource.
    if(EngineMode.isEmbeddedInDesigner() || Advisor.instance().isTesting())
    {
      return Arrays.asList(CaseMapDesignerModelRestServiceResource.class,
                ProcessRestServiceResource.class,
                MetricsDesignerServiceResource.class,
                NoCacheFilter.class);
    }
    // List.of gives an unmodifiable list and Arrays.asList a fixed-size one, so callers cannot add
    // classes to either result.
    return List.of(CaseMapEngineModelRestServiceResource.class,
                    MetricsEngineServiceResource.class,
                    NoCacheFilter.class);
  }
}
