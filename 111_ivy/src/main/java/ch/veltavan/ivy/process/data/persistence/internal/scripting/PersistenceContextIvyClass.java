/*
 * Exposes a persistence-context Java type to the scripting layer as a project-specific class whose
 * fields are built for one process model version. Each instance keeps the service manager and
 * process model version it was created with. The shared member builder casts the class back to
 * read them, walks every persistence config of the current and all required projects, and adds one
 * field per persistence unit, typed as the entity manager class. Field building runs inside
 * Sudo.call, and any failure is rethrown as a RuntimeException naming the class.
 */
package ch.veltavan.ivy.process.data.persistence.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.IIvyEntityManager;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PersistenceContextIvyClass<T extends IPersistenceContext> extends JavaClass<T>
    implements IProjectSpecificIvyClass<T>
{

  /**
   * Shared by every instance and holding no state of its own, so the per-version data must come
   * from the class passed into buildIvyFields.
   */
  private static final PersistenceContextMemberBuilder BUILDER = new PersistenceContextMemberBuilder();
  private final IProcessDataPersistenceServiceManager processDataPersistenceServiceManager;
  private final IProcessModelVersion pmv;

  public PersistenceContextIvyClass(Class<T> javaClass, IProcessDataPersistenceServiceManager processDataPersistenceServiceManager, IProcessModelVersion pmv, IIvyScriptClassRepository repository)
  {
    // BUILDER later casts this instance back and reads the manager and version assigned on the
    // next two lines.
    super(javaClass, BUILDER, repository);
    this.processDataPersistenceServiceManager = processDataPersistenceServiceManager;
    this.pmv = pmv;
  }

  public IProcessDataPersistenceServiceManager getProcessDataPersistenceServiceManager()
  {
    return processDataPersistenceServiceManager;
  }

  public IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

  private static class PersistenceContextMemberBuilder extends IvyClassMemberBuilder
  {

    @Override
    public List<IIvyField> buildIvyFields(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository)
    {

      try
      {
        return Sudo.call(() -> {
          List<IIvyField> ivyFields = new ArrayList<>(5);

          // The cast holds because BUILDER is private and is handed to the superclass only by this
          // class's constructor.
          PersistenceContextIvyClass<?> persistenceIvyClass = (PersistenceContextIvyClass<?>) ivyClass;
          IProcessDataPersistenceServiceManager serviceManager = persistenceIvyClass.getProcessDataPersistenceServiceManager();
          IProcessModelVersion pmv = persistenceIvyClass.getProcessModelVersion();
          IProjectProcessDataPersistenceConfigManager configModel = serviceManager.getPersistenceConfigManager().getProjectDataModelFor(pmv);
          // Units defined in required projects also yield fields, not only those of the version's
          // own project.
          Set<IProcessDataPersistenceConfig> configs = configModel.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();

          IIvyClass<?> ivyEntityManagerClass = repository.getIvyClassForType(IIvyEntityManager.class);

          for (IProcessDataPersistenceConfig config : configs)
          {
            for (Persistence.PersistenceUnit unitConfig : config.getPersistenceUnitConfigs())
            {
              String unitName = unitConfig.getName();
              String unitDescr = unitConfig.getDescription();
              // One field per unit, named and described by the unit; nothing removes duplicates,
              // so a unit name repeated across configs yields two fields.
              ivyFields.add(new PersistenceIvyField(ivyClass, unitName, unitDescr, ivyEntityManagerClass, pmv, serviceManager));
            }
          }
          // Sorting uses the fields' natural ordering, so field order does not follow config or
          // unit order.
          Collections.sort(ivyFields);
          // The returned list is unmodifiable.
          return List.copyOf(ivyFields);
        });
      }
      catch (Exception ex)
      {
        // Any exception from the privileged block, including a failed cast or lookup, surfaces
        // here wrapped, with the class name in the message.
        throw new RuntimeException("Could not build the ivy fields of the ivy class " + ivyClass.getName(), ex);
      }
    }
  }
}
