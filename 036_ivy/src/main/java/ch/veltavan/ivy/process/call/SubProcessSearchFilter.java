package ch.veltavan.ivy.process.call;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;

import java.util.HashSet;
import java.util.Set;

@PublicAPI
public class SubProcessSearchFilter
{
  /**
   * The filter reads all its values from a builder that only toFilter creates, so no outside code
   * holds a reference to that builder.
   */
  private final Builder builder;

  /**
   * @return a new or empty sub-process search filter
   */
  @PublicAPI
  public static Builder create()
  {
    // Each call returns an independent builder with no library, application, path, pattern or
    // signature, an empty tag set and scope PROJECT_AND_ALL_REQUIRED.
    return new Builder();
  }

  private SubProcessSearchFilter(Builder builder)
  {
    this.builder = builder;
  }

  /**
   * @return the library id to search for sub-processes
   */
  public String getLibraryId()
  {
    // Null unless the matching setter was called; the same holds for the other getters except
    // getSearchScope and getTags.
    return builder.libraryId;
  }

  /**
   * @return the application to search for sub-processes
   */
  public IApplication getApplication()
  {
    return builder.application;
  }

  /**
   * @return the sub-process path to search for
   */
  public String getProcessPath()
  {
    return builder.processPath;
  }

  /**
   * @return the sub-process path pattern to search for
   */
  public String getProcessPathPattern()
  {
    return builder.processPathPattern;
  }

  /**
   * @return the call signature of the calling sub-process
   */
  public MethodSignature getSignature()
  {
    return builder.signature;
  }

  /**
   * @return the {@link SearchScope} which will be respected.
   */
  public SearchScope getSearchScope()
  {
    return builder.searchScope;
  }

  /**
   * @return the start call tags to filter for.
   */
  public Set<String> getTags()
  {
    return builder.tags;
  }

  /**
   * <p>
   * Builds an appliable sub-process search filter.
   * </p>
   * <br>
   * <p>
   * A sub-process search filter search for a sub-process in a given library with a given name that fits an given call
   * signature.
   * </p>
   * <br>
   * <p>
   * When searching for a call signature then the call signature of the calling process does not have to be compatible
   * with the called start call. The call signature of the called sub-process must be compatible with the calling
   * sub-process.
   * </p>
   * <br>
   * <p>
   * This means:
   * <ul>
   * <Li>The sub-process may not have more parameters (In/Out) than the calling sub-process. Missing parameters will be
   * null at runtime. If the Input is primitive then a Null-PointerException may be thrown</Li>
   * <li>The types of the parameters must be assignable to the type of the parameters of the calling sub-process</li>
   * </ul>
   * Example:
   * </p>
   * 
   * <pre>
   * <code>
   * SubProcessSearchFilter filter = SubProcessSearchFilter.create()
   *                    .setLibraryId(Ivy.eip().fullLibraryName("demos.demo-portal"))
   *                    .setSignature("int checkCreditcard(String creditCard)")
   *                    .toFilter();
   * </code>
   * </pre>
   * 
   * The code above will only find start event <code>checkCreditcard</code> of the "Process Element Library" demo portal.
   * <p>
   * Invalid signatures will be ignored (for example due to not existing data types) and lead to exclude the relevant
   * start event.
   * </p>
   */
  @PublicAPI
  public static class Builder
  {
    private String libraryId;
    private IApplication application;
    private String processPath;
    private String processPathPattern;
    private MethodSignature signature;
    /**
     * This default matches setSearchInAllProjects(false) and setSearchInDependentProjects(true),
     * so those calls leave the scope as it was.
     */
    private SearchScope searchScope = SearchScope.PROJECT_AND_ALL_REQUIRED;
    private Set<String> tags = new HashSet<>();

    private Builder()
    {
    }

    /**
     * @param libraryId used to filter the result to events provided by the given process library.
     */
    @PublicAPI
    public Builder setLibraryId(String libraryId)
    {
      this.libraryId = libraryId;
      return this;
    }

    /**
     * @param application this filter is valid for
     */
    @PublicAPI
    public Builder setApplication(IApplication application)
    {
      this.application = application;
      return this;
    }

    /**
     * @param processPath the path to the sub-process in the project
     */
    @PublicAPI
    public Builder setProcessPath(String processPath)
    {
      this.processPath = processPath;
      return this;
    }

    /**
     * @param processPathPattern the path pattern to the sub-process in the project
     * 
     *        Two wildcards are available:
     * 
     *        % = any sequence of zero or more characters (the path delimiter '/' is not included) ? = any one character
     * 
     *        e.g. '/my*maybeSub%' => matches all elements contained in a process with a name which start with
     *        'maybeSub'
     * 
     *        e.g. '/my*maybeSub\%' => matches all sub process elements contained in a process with a name which start
     *        with 'maybeSub'
     * 
     * @return builder for chaining
     */
    @PublicAPI
    public Builder setProcessPathPattern(String processPathPattern)
    {
      this.processPathPattern = processPathPattern;
      return this;
    }

    /**
     * @param signature the signature to filter the result to the given signature (like
     *        '#ch.veltavan.demo.doit(String myParam1)')
     */
    @PublicAPI
    public Builder setSignature(String signature)
    {
      // The string is parsed once, here; the builder and filter keep only the parsed
      // MethodSignature, not the text.
      this.signature = MethodSignatureBuilder.parse(signature, true).toMethodSignature();
      return this;
    }

    /**
     * @param searchInAllProjects TRUE if sub-processes are searched in all projects of the application.<br>
     *         FALSE if not.
     * @deprecated has been replaced by {@link #setSearchScope(SearchScope)}.
     */
    @Deprecated(since = "11.2", forRemoval = true)
    @PublicAPI
    public Builder setSearchInAllProjects(boolean searchInAllProjects)
    {
      // The two deprecated setters and setSearchScope all write the same field, so whichever is
      // called last wins. Note that false maps to PROJECT_AND_ALL_REQUIRED, not PROJECT.
      if (searchInAllProjects)
      {
        setSearchScope(SearchScope.APPLICATION);
      }
      else
      {
        setSearchScope(SearchScope.PROJECT_AND_ALL_REQUIRED);
      }
      return this;
    }

    /**
     * @param searchInDependentProjects TRUE if sub process is searched in the project and also in all dependent
     *         projects (even indirect).<br>
     *         FALSE if the sub-process is searched in the project only.
     * @deprecated has been replaced by {@link #setSearchScope(SearchScope)}.
     */
    @Deprecated(since = "11.2", forRemoval = true)
    @PublicAPI
    public Builder setSearchInDependentProjects(boolean searchInDependentProjects)
    {
      if (searchInDependentProjects)
      {
        setSearchScope(SearchScope.PROJECT_AND_ALL_REQUIRED);
      }
      else
      {
        setSearchScope(SearchScope.PROJECT);
      }
      return this;
    }

    /**
     * The search scope will limit the filter down to the given scope. The smaller the scope is the better is the
     * performance. If the scope is bigger then needed then the corresponding sub-process might not be found at all or
     * be filtered by another filter.
     * 
     * @param searchScope the {@link SearchScope} to use. Must not be null.
     */
    @PublicAPI
    public Builder setSearchScope(SearchScope searchScope)
    {
      // Null is rejected here, so getSearchScope on a built filter never returns null.
      API.checkParameterNotNull(searchScope, "searchScope");
      this.searchScope = searchScope;
      return this;
    }

    /**
     * Add a tag to the filter. Only start calls with annotated with this tag will be accepted. The search is case
     * insensitive.
     * 
     * @param tag the tag to filter for. Must not be <code>null</code>.
     */
    @PublicAPI
    public Builder taggedAs(String tag)
    {
      API.checkParameterNotNull(tag, "tag");
      // Tags are stored lower-cased with the default locale, so tags differing only in case
      // collapse into one entry and duplicates are ignored.
      tags.add(tag.toLowerCase());
      return this;
    }

    /**
     * Creates from this builder a filter object.
     * 
     * @return filter to apply
     */
    @PublicAPI
    public SubProcessSearchFilter toFilter()
    {
      // Values are copied into a fresh builder, so setter calls on this builder after toFilter do
      // not change the library id, application, paths, signature, scope or tags of the returned
      // filter.
      Builder finalBuilder = new Builder();
      finalBuilder.libraryId = libraryId;
      finalBuilder.application = application;
      finalBuilder.processPath = processPath;
      finalBuilder.processPathPattern = processPathPattern;
      finalBuilder.signature = signature;
      finalBuilder.searchScope = searchScope;
      finalBuilder.tags = new HashSet<>(tags);
      return new SubProcessSearchFilter(finalBuilder);
    }
  }

  @PublicAPI
  public static enum SearchScope
  {
    /**
     * Only search in the project that contains the calling code.
     */
    PROJECT,

    /**
     * Search in the project that contains the calling code and all required projects of this project.
     */
    PROJECT_AND_ALL_REQUIRED,

    /**
     * Search in all projects of the application.
     */
    APPLICATION,

    /**
     * Search in the Security context of the calling code.
     */
    SECURITY_CONTEXT;
  }
}
