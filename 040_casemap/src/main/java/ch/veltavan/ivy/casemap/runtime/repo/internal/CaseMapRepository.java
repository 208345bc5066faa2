/*
 * Keeps runtime case maps in memory per process model version, each version holding a concurrent
 * map from UUID to case map. allOf fills a version's entry lazily from the resource data model the
 * first time it is asked for, and clear drops the entry so the next call reloads. Lookups span the
 * version plus its REQUIRED versions, or with the "WithDependent" variants also its DEPENDENT
 * versions. create registers a map directly, and delete removes it from whichever version holds
 * it.
 */
package ch.veltavan.ivy.casemap.runtime.repo.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.runtime.internal.model.CaseMap;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Singleton
public class CaseMapRepository implements ICaseMapRepository
{
  @Inject
  private ICaseMapRdmManager resourceManager;
  private final Map<IProcessModelVersion, Map<UUID, ICaseMap>> maps = new ConcurrentHashMap<>();

  public ICaseMap create(IProcessModelVersion pmv, UUID uuid, CaseMapFilename filename, CaseMapModel model)
  {
    // This may leave an entry with only the new map; a later allOf for this pmv then finds the
    // entry and does not load from the resource manager.
    var caseMaps = maps.computeIfAbsent(pmv, key -> new ConcurrentHashMap<>());
    if (caseMaps.containsKey(uuid))
    {
      throw new RuntimeException("Case Map with UUID " + uuid + " for pmv already exists");
    }
    var caseMap = CaseMap.create().uuid(uuid).filename(filename).pmv(pmv).model(model).toCaseMap();
    caseMaps.put(uuid, caseMap);
    return caseMap;
  }

  @Override
  public void delete(ICaseMap caseMap)
  {
    // The two-argument remove drops an entry only where the UUID still maps to this exact case
    // map, so other maps with the same UUID under other versions stay.
    maps.values().forEach(caseMaps -> caseMaps.remove(caseMap.getUuid(), caseMap));
  }

  @Override
  public void clear(IProcessModelVersion pmv)
  {
    maps.remove(pmv);
  }

  @Override
  public ICaseMap find(IProcessModelVersion pmv, String caseMapUUID)
  {
    // UUID.fromString throws IllegalArgumentException for a malformed string; an unknown UUID
    // yields null here rather than an empty Optional.
    return find(pmv, UUID.fromString(caseMapUUID)).orElse(null);
  }

	@Override
	public Optional<ICaseMap> find(IProcessModelVersion pmv, UUID uuid) {
		return allOfWithRequired(pmv).stream()
		        .filter(c -> c.getUuid().equals(uuid))
		        .findAny();
	}

  @Override
  public Optional<ICaseMap> findWithDependent(IProcessModelVersion pmv, UUID uuid)
  {
    return allOfWithDependent(pmv).stream()
            .filter(c -> c.getUuid().equals(uuid))
            .findAny();
  }

  @Override
  public Optional<ICaseMap> findWithDependent(IProcessModelVersion pmv, CaseMapFilename filename) {
    return allOfWithDependent(pmv).stream()
            .filter(c -> c.getFilename().equals(filename))
            .findAny();
  }

  @Override
  public List<ICaseMap> allOf(IProcessModelVersion pmv)
  {
    // The resource manager is read at most once per cached version; the returned list is a
    // separate list built from the current values.
    var cache = maps.computeIfAbsent(pmv, key -> new ConcurrentHashMap<>(loadFromRdm(pmv)));
    return cache.values().stream().toList();
  }

  private static ICaseMap toRuntime(ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap cm, IProcessModelVersion pmv)
  {
    return CaseMap.create()
            .uuid(cm.getModel().getUuid())
            .filename(cm.getFilename())
            .pmv(pmv)
            .model(cm.getModel())
            .toCaseMap();
  }

  private Map<UUID, ICaseMap> loadFromRdm(IProcessModelVersion pmv)
  {
    // Collectors.toMap throws IllegalStateException if two case maps in the current project share
    // a UUID.
    return resourceManager.getProjectDataModelFor(pmv).getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT)
            .getModels().stream()
            .map(c -> CaseMapRepository.toRuntime(c, pmv))
            .collect(Collectors.toMap(ICaseMap::getUuid, c -> c));
  }

  @Override
  public List<ICaseMap> allOfWithDependent(IProcessModelVersion pmv)
  {
    // Versions are visited as the pmv itself, then required, then dependent ones, so the same UUID
    // can appear more than once and findAny may return any of them.
    return localRequiredDependent(pmv).flatMap(p -> allOf(p).stream()).toList();
  }

  private List<ICaseMap> allOfWithRequired(IProcessModelVersion pmv) {
    return localRequired(pmv).flatMap(p -> allOf(p).stream()).toList();
  }

  private static Stream<IProcessModelVersion> localRequired(IProcessModelVersion pmv)
  {
    return Stream.concat(
            Stream.of(pmv),
            pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).stream()
    );
  }

  private static Stream<IProcessModelVersion> localRequiredDependent(IProcessModelVersion pmv)
  {
    return Stream.concat(
            localRequired(pmv),
            pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).stream()
    );
  }
}
