/*
 * Holds search criteria for sub processes in a record that is filled through a mutable builder
 * obtained from create(). Each builder setter stores one criterion and returns the builder, so
 * calls can be chained. A later call overwrites the value stored by an earlier one. toFilter
 * snapshots the builder's current state into a new record, so one builder can produce several
 * independent filters.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.process.call.SubProcessSearchFilter;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Immutable search criteria for sub processes. Fields left unset by the builder stay null.
 */
public record SubProcessSearchFilterImpl(String libraryId, Application application, String processPath,
        String processPathPattern, MethodSignature signature, SubProcessSearchFilter.SearchScope searchScope,
        Set<String> tags) implements SubProcessSearchFilter {

  /**
   * Every setter here overwrites its field, so the last call wins: setApplication(app) followed by
   * setAppName("x") leaves whatever the name lookup found.
   */
  public static class BuilderImpl implements SubProcessSearchFilter.Builder {

    private String libraryId;
    private Application application;
    private String processPath;
    private String processPathPattern;
    private MethodSignature signature;
    /**
     * This default applies unless a scope is set explicitly.
     */
    private SearchScope searchScope = SearchScope.PROJECT_AND_ALL_REQUIRED;
    /**
     * Tags accumulate across taggedAs calls and are never cleared, so each filter built later
     * carries all tags added so far.
     */
    private final Set<String> tags = new HashSet<>();

    private BuilderImpl() {
    }

    @Override
    public Builder setLibraryId(String libraryId) {
      this.libraryId = libraryId;
      return this;
    }

    @Override
    public Builder setAppName(String appName) {
      // An unknown name sets the application to null, which overwrites any earlier setApplication.
      application = ApplicationRepository.of(ISecurityContext.current()).findByName(appName).findAny().orElse(null);
      return this;
    }

    @Override
    public Builder setApplication(Application application) {
      this.application = application;
      return this;
    }

    @Override
    public Builder setProcessPath(String processPath) {
      this.processPath = processPath;
      return this;
    }

    @Override
    public Builder setProcessPathPattern(String processPathPattern) {
      this.processPathPattern = processPathPattern;
      return this;
    }

    @Override
    public Builder setSignature(String signature) {
      // The text is parsed right away, so the builder and the filter keep a MethodSignature rather
      // than the original string.
      this.signature = MethodSignatureBuilder.parse(signature, true).toMethodSignature();
      return this;
    }

    @Override
    @Deprecated(since = "11.2", forRemoval = true)
    public Builder setSearchInAllProjects(boolean searchInAllProjects) {
      // true maps to APPLICATION and false maps back to the default scope. The deprecated setters
      // share the scope field with setSearchScope, so the last call of any of them decides the
      // scope.
      if (searchInAllProjects) {
        setSearchScope(SearchScope.APPLICATION);
      } else {
        setSearchScope(SearchScope.PROJECT_AND_ALL_REQUIRED);
      }
      return this;
    }

    @Override
    @Deprecated(since = "11.2", forRemoval = true)
    public Builder setSearchInDependentProjects(boolean searchInDependentProjects) {
      // true keeps the default scope and false narrows it to PROJECT. For example,
      // setSearchInAllProjects(true) followed by setSearchInDependentProjects(false) ends with
      // PROJECT.
      if (searchInDependentProjects) {
        setSearchScope(SearchScope.PROJECT_AND_ALL_REQUIRED);
      } else {
        setSearchScope(SearchScope.PROJECT);
      }
      return this;
    }

    @Override
    public Builder setSearchScope(SearchScope searchScope) {
      API.checkParameterNotNull(searchScope, "searchScope");
      this.searchScope = searchScope;
      return this;
    }

    @Override
    public Builder taggedAs(String tag) {
      API.checkParameterNotNull(tag, "tag");
      // Tags are stored lower-cased in a set, so "Finance" and "finance" collapse into one entry.
      tags.add(tag.toLowerCase());
      return this;
    }

    @Override
    public SubProcessSearchFilterImpl toFilter() {
      // Set.copyOf makes an unmodifiable snapshot, so tags added to the builder after this call do
      // not appear in a filter that was already built.
      return new SubProcessSearchFilterImpl(libraryId, application, processPath, processPathPattern,
              signature, searchScope, Set.copyOf(tags));
    }

  }

  /**
   * The constructor is private, so this is the only way to obtain a builder.
   */
  public static Builder create() {
    return new BuilderImpl();
  }

}
