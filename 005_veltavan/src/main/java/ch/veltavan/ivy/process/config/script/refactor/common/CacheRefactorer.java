/*
 * Rewrites the script expressions in an element's cache configuration. The visitor is handed the
 * element's CacheConfig, whose group artifact and then entry artifact each have their name and
 * then their invalidation time rewritten against the configurator's script model. Each step takes
 * a value and hands back what the visitor returns, so the next step works on that result.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.activity.call.ws.CachableConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;

class CacheRefactorer extends CommonRefactorer<CachableConfigurator> {

  /**
   * Turns the configurable into its cache configurator before the base class stores it, so
   * configurator holds that converted object.
   */
  CacheRefactorer(CachableConfigurator.ConfigurableCache configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toCacheableConfigurator(), visitor);
  }

  @Override
  void refactor() {
    // The element must be Cachable: a cache configurator whose element is not Cachable fails
    // here with ClassCastException.
    visitor.refactorElement(configurator.getElement(), Cachable::getCacheConfig, Cachable::setCacheConfig, this::refactor);
  }

  /**
   * Group runs before entry, and both steps reuse refactorArtifact, so group and entry artifacts
   * are rewritten the same way.
   */
  private CacheConfig refactor(CacheConfig cacheConfig) {
    cacheConfig = refactorGroup(cacheConfig);
    return refactorEntry(cacheConfig);
  }

  private CacheConfig refactorEntry(CacheConfig cacheConfig) {
    return visitor.refactorValue(cacheConfig, CacheConfig::getEntry, CacheConfig::setEntry, this::refactorArtifact);
  }

  private CacheConfig refactorGroup(CacheConfig cacheConfig) {
    return visitor.refactorValue(cacheConfig, CacheConfig::getGroup, CacheConfig::setGroup, this::refactorArtifact);
  }

  private CacheArtifact refactorArtifact(CacheArtifact artifact) {
    artifact = refactorName(artifact);
    return refactorInvalidationTime(artifact);
  }

  private CacheArtifact refactorName(CacheArtifact artifact) {
    return visitor.refactorScript(artifact, CacheArtifact::getName, CacheArtifact::setName, configurator.scriptModel);
  }

  private CacheArtifact refactorInvalidationTime(CacheArtifact artifact) {
    return visitor.refactorScript(artifact, CacheArtifact::getInvalidationTime, CacheArtifact::setInvalidationTime, configurator.scriptModel);
  }
}
