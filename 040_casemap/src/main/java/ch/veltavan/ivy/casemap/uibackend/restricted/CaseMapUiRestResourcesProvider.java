/*
 * Chooses which REST resource and filter classes the case map UI backend registers for the
 * application context. The choice depends on whether the engine runs embedded in the designer or
 * under test. That case gets the designer model, process and designer metrics resources, and any
 * other run gets the engine model and engine metrics resources. NoCacheFilter is in both sets.
 */
package ch.veltavan.ivy.casemap.uibackend.restricted;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.casemap.uibackend.internal.filter.NoCacheFilter;
import ch.veltavan.ivy.casemap.uibackend.internal.service.CaseMapDesignerModelRestServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.CaseMapEngineModelRestServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.MetricsDesignerServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.MetricsEngineServiceResource;
import ch.veltavan.ivy.casemap.uibackend.internal.service.ProcessRestServiceResource;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.Set;

/**
 * Provides the REST Service Resources (Classes annotated with {@link Path}, {@link GET} etc)
 * for engine or designer mode, provided by case map ui backend.
 **/
public class CaseMapUiRestResourcesProvider implements RestResourcesProvider {

  public static final String RESOURCE_BASE_PATH = "internal/casemapui";

  @Override
  public Set<Class<?>> appContext() {
    // Either condition selects the designer set, so test runs get the designer-side resources even
    // when not embedded, and only this branch offers ProcessRestServiceResource.
    if (EngineMode.isEmbeddedInDesigner() || Advisor.instance().isTesting()) {
      return Set.of(
              CaseMapDesignerModelRestServiceResource.class,
              ProcessRestServiceResource.class,
              MetricsDesignerServiceResource.class,
              NoCacheFilter.class);
    }
    // Set.of yields an unmodifiable set, so callers cannot add classes to the returned result.
    return Set.of(
            CaseMapEngineModelRestServiceResource.class,
            MetricsEngineServiceResource.class,
            NoCacheFilter.class);
  }
}
