/*
 * Keeps one compiled DroolsExec per distinct resource set and project class loader, so repeated
 * executions over the same rules reuse a built container. get derives a CacheKey from the sorted
 * resource paths and the class loader of the current process model version, and builds a
 * DroolsExec only when no equal key is stored. The instance subscribes itself to the event bus on
 * construction; a ClassLoaderDeprecationEvent drops entries whose class loader is now deprecated,
 * while invalidate(String) drops entries by namespace.
 */
package ch.veltavan.ivy.rule.engine.internal.executor;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.application.restricted.OverridePmvConfiguration;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Singleton
public class DroolsExecCache {

    /**
     * A concurrent map so the event handler and invalidate can remove entries while other threads
     * look up or insert.
     */
    final Map<CacheKey, DroolsExec> cache = new ConcurrentHashMap<>();

    public DroolsExecCache() {
        IEventBus.getInstance().subscribe(this);
    }

    public DroolsExec get(List<IRuleEngineResource> ruleEngineResources, List<IRuleResource> ruleResources) {
        CacheKey cacheKey = CacheKey.create(ruleEngineResources, ruleResources);
        // If the DroolsExec constructor throws, the exception reaches the caller and nothing is
        // stored, so the next call builds again.
        return cache.computeIfAbsent(cacheKey, k -> new DroolsExec(ruleEngineResources, ruleResources));
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Removes all cached items associated with the specified namespace.
     */
    public void invalidate(String namespace) {
        // Removing during iteration is allowed on a ConcurrentHashMap; the iteration is weakly
        // consistent, so entries added meanwhile may be missed.
        for (var entry : cache.entrySet()) {
            CacheKey cacheKey = entry.getKey();
            // The key holds only namespaces of resolver resources, so entries built from
            // caller-supplied rule resources alone never match here.
            if (cacheKey.namespaces.contains(namespace)) {
                cache.remove(cacheKey);
            }
        }
    }

    @Handler
    void invalidate(ClassLoaderDeprecationEvent event) {
        for (var entry : cache.entrySet()) {
            CacheKey cacheKey = entry.getKey();
            // Each entry is rechecked on every event, since one event can deprecate class loaders
            // of several keys.
            if (ClassLoaderService.isDeprecated(cacheKey.classloader)) {
                cache.remove(cacheKey);
            }
        }
    }

    /**
     * Equality uses only the path string and the class loader; the namespace set is carried for
     * invalidate and ignored by equals and hashCode.
     */
    static class CacheKey {
        private final String key;
        private final ClassLoader classloader;
        private final Set<String> namespaces;

        CacheKey(String key, ClassLoader classloader, Set<String> namespaces) {
            // Rejecting here makes get throw IllegalArgumentException before any DroolsExec is
            // built for a deprecated class loader.
            checkClassloader(classloader);
            this.key = key;
            this.classloader = classloader;
            this.namespaces = namespaces;
        }

        private void checkClassloader(ClassLoader classLoader) {
            if (ClassLoaderService.isDeprecated(classLoader)) {
                throw new IllegalArgumentException("ClassLoader is deprecated");
            }
        }

        private static CacheKey create(List<IRuleEngineResource> ruleEngineResources, List<IRuleResource> ruleResources) {

            // Sorting makes the key independent of list order, e.g. paths b/x.drl and a/y.drl give
            // a/y.drl/b/x.drl.
            String key = ruleEngineResources.stream()
                    .map(IRuleEngineResource::getKieFileSystemPath)
                    .sorted()
                    .collect(Collectors.joining(String.valueOf('/')));

            // Appended with no separator; e.g. adding namespace n with file f.drl to the example
            // above gives a/y.drl/b/x.drln/f.drl.
            key += ruleResources.stream()
                    .map(rc -> rc.getNamespace() + "/" + rc.getFileName())
                    .sorted()
                    .collect(Collectors.joining(String.valueOf('/')));

            Set<String> namespaces = ruleEngineResources.stream()
                    .map(IRuleEngineResource::getNamespace)
                    .collect(Collectors.toSet());

            ClassLoader classloader = resolveClassLoader();

            return new CacheKey(key, classloader, namespaces);
        }

        private static ClassLoader resolveClassLoader() {
            IProcessModelVersion currentPmv = IProcessModelVersion.current();
            // With no current process model version the key gets a null class loader, and all such
            // keys share it.
            if (currentPmv == null) {
                return null;
            }
            // The class loader comes from the version OverridePmvConfiguration returns for the
            // current one, not necessarily the current one itself.
            IProcessModelVersion pmv = OverridePmvConfiguration.getOverridePmv(currentPmv);
            return IJavaConfiguration.of(pmv.project()).getClassLoader();
        }

        ClassLoader classloader() {
            return classloader;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (obj instanceof CacheKey) {
                final CacheKey other = (CacheKey) obj;
                return new EqualsBuilder()
                        .append(key, other.key)
                        .append(classloader, other.classloader)
                        .isEquals();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                    .append(key)
                    .append(classloader)
                    .toHashCode();
        }

        @Override
        public String toString() {
            return key;
        }

    }

}
