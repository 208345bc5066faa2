package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.process.call.impl.SubProcessSearchFilterImpl;

/**
 * This interface provides a unified way to set search parameter to find sub-procces-calls. It allows filtering for
 * locations, signature and more.
 * 
 * @see SubProcessCall#find(SubProcessSearchFilter)
 */
@PublicAPI
public interface SubProcessSearchFilter
{

  /**
   * Entry point to create a sub process search pattern.
   *
   * @return a fresh builder
   */
  @PublicAPI
  static Builder create()
  {
    // Each call returns a fresh builder, so filters built from separate calls share no settings.
    return SubProcessSearchFilterImpl.create();
  }

  /**
   * fluent builder to create a search pattern of the sub-process
   */
  @PublicAPI
  interface Builder
  {

    /**
     * Sets the library id to the pattern
     * @param libraryId the library id represent the library that will be searched
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder setLibraryId(String libraryId);


    /**
     * Sets the application name to the pattern
     * @param appName the app name represent the app that will be searched
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder setAppName(String appName);

    /**
     * Sets the application to the pattern.
     * @param application the application to search in
     * @return the same builder to continue configuring
     */
    @Deprecated(since = "14.0", forRemoval = true)
    Builder setApplication(Application application);

    /**
     * set the process path of the sub-process
     *
     * @param pattern the path pattern
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder setProcessPath(String pattern);

    /**
     * set the process path pattern used for searching
     *
     * @param pattern the name pattern
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder setProcessPathPattern(String pattern);

    /**
     * set the operation signature search pattern
     *
     * @param pattern the signature pattern
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder setSignature(String pattern);

    /**
     * specify whether to search for the sub-process start in all project or not
     *
     * @param searchInAllProjects true if sub-process start may be in all project
     * @return the same builder to continue configuring
     */
    @Deprecated(since = "11.2", forRemoval = true)
    @PublicAPI
    Builder setSearchInAllProjects(boolean searchInAllProjects);

    /**
     * specify whether to search for the sub-process start in all dependent projects or not
     *
     * @param searchInDependentProjects true if sub-process start may be in all dependent project
     * @return the same builder to continue configuring
     */
    @Deprecated(since = "11.2", forRemoval = true)
    @PublicAPI
    Builder setSearchInDependentProjects(boolean searchInDependentProjects);

    /**
     * specify whether to search in app, project, security context
     *
     * @param searchScope the sub-process search scope
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder setSearchScope(SearchScope searchScope);

    /**
     * @param tag some tag to match as searchcriteria
     * @return the same builder to continue configuring
     */
    @PublicAPI
    Builder taggedAs(String tag);

    /**
     * Creates an input pattern instance from this builder
     *
     * @return the input search-pattern for continuation of the process search
     */
    @PublicAPI
    SubProcessSearchFilter toFilter();
  }

  /**
   * The area searched for sub-process starts. PROJECT_AND_ALL_REQUIRED adds the projects the
   * current one requires to PROJECT. APPLICATION covers the whole current application, and
   * SECURITY_CONTEXT covers whatever the current security context can see.
   */
  @PublicAPI
  public enum SearchScope
  {
    /**
     * search all sub-process in the current project
     */
    PROJECT,
    /**
     * search all sub-process in the current project and it required dependencies projects
     */
    PROJECT_AND_ALL_REQUIRED,
    /**
     * search all sub-process in the current application
     */
    APPLICATION,
    /**
     * search all sub-process visible in the current security context
     */
    SECURITY_CONTEXT;
  }

}
