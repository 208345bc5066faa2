/*
 * Provides the process data-model provider: for each process model version it builds a
 * ProjectProcessManagerS bound to that version's Eclipse project and its project override manager.
 * On start it lets each registered standard-process-element extension declare its elements. It is
 * a singleton and, per its StartAfter annotation, starts after the override manager, whose project
 * override managers createProjectDataModel depends on.
 */
package ch.veltavan.ivy.process.rdm.impl.s;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.element.IExtensibleProcessElementFactory;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;
import ch.veltavan.ivy.process.element.ThirdPartyElements;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdmProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter(IOverrideManager.class)
public class ProcessManagerS extends ProcessRdmProvider implements IProcessManager
{
  @Inject
  public ProcessManagerS(IResourceDataModelProviderManager globalResourceManager, IOverrideManager overrideManager)
  {
    super(globalResourceManager, overrideManager);
  }

  @Override
  protected IProjectProcessManager createProjectDataModel(IProcessModelVersion processModelVersion)
      throws ResourceDataModelException
  {
    try
    {
      var project = IProcessModelVersionInternal.of(processModelVersion).getEclipseProject();
      IProjectOverrideManager projectOverrideManager = overrideManager.getProjectOverrideManager(project);
      return new ProjectProcessManagerS(this, processModelVersion, project, projectOverrideManager);
    }
    catch (PersistencyException ex)
    {
      // Persistence failures while resolving the project are rethrown as
      // ResourceDataModelException, the only checked exception this override declares.
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  protected void doStart()
  {
    super.doStart();
    // Runs only after the base start has completed, and one factory instance is handed to each
    // extension in turn.
    registerThirdpartyElements();
  }
  
  private void registerThirdpartyElements()
  {
    var factory = new ThirdPartyFactoryS();
    var all = IIvyExtensionPointManager.instance().getExtensions(IExtensibleStandardProcessElementExtension.class);
    all.stream().forEach(ext -> ext.declareProcessElements(factory));
  }
  
  /**
   * Exists only to combine ThirdPartyElements with the IExtensibleProcessElementFactory interface;
   * it adds no members of its own.
   */
  private static class ThirdPartyFactoryS extends ThirdPartyElements
      implements IExtensibleProcessElementFactory {}
}
