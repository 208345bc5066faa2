/*
 * Finds Java types in one Eclipse project whose simple names begin with a given text, using the
 * JDT search engine. Instances come only from of(), which yields empty when the JDT core plugin is
 * not running. Calling onlyProjectSources() before search narrows the scope that createScope()
 * builds. Each search is timed through Measure and collects matches from a requestor callback into
 * a list.
 */
package ch.veltavan.ivy.java.restricted.search;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.debug.Measure;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;

public class JdtTypeSearch {

  public record JavaType(String name, String pkgName) {

      /**
       * Joins package and simple name with a dot, e.g. "java.lang" and "String" give
       * "java.lang.String".
       */
      public String fqName() {
        return pkgName + "." + name;
      }
  }

  private final IJavaProject project;

  /**
   * e.g. {@link IJavaSearchScope#SOURCES}
   */
  private Integer jdtScope = null;

  private JdtTypeSearch(IProject eclipse) {
    this.project = JavaCore.create(eclipse);
  }

  /**
   * Delegates to searchInternal, wrapping the call in a Measure labelled with the filter.
   */
  public List<JavaType> search(String filter) {
    return new Measure("searching for type " + filter).supplier(() -> searchInternal(filter));
  }

  /**
   * Mutates this instance and returns it, so it can be chained before search; the narrowing stays
   * for later searches.
   */
  public JdtTypeSearch onlyProjectSources() {
    this.jdtScope = IJavaSearchScope.SOURCES;
    return this;
  }

  private List<JavaType> searchInternal(String filter) {
    // Turns a prefix into a pattern, e.g. "Str" becomes "Str*" and matches String and
    // StringBuilder; a filter already ending in "*" is kept as is.
    if (!filter.endsWith("*")) {
      filter += "*"; // wildcard is mandatory, else only EXACT MATCH == filter!
    }
    char[] typeName = filter.toCharArray();

    IJavaSearchScope searchScope = createScope();
    var engine = new SearchEngine((WorkingCopyOwner) null);
    List<JavaType> matches = new ArrayList<>();
    var requestor = new TypeNameRequestor() {
      @Override
      public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames,
              String path) {
        // Enclosing type names are not used, so a nested type is recorded only by its simple name
        // and package.
        matches.add(new JavaType(new String(simpleTypeName), new String(packageName)));
      }
    };
    try {
      // A null package name paired with exact match leaves the package unconstrained, so only the
      // type name pattern filters; the search waits until indexing is ready.
      engine.searchAllTypeNames(
              null,
              SearchPattern.R_EXACT_MATCH,
              typeName,
              SearchPattern.R_PATTERN_MATCH,
              IJavaSearchConstants.TYPE,
              searchScope,
              requestor,
              IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
              new NullProgressMonitor());
      return matches;
    } catch (JavaModelException ex) {
      // Converts the checked JDT exception to an unchecked one that names the filter.
      throw new RuntimeException("Failed to search for types matching " + filter, ex);
    }
  }

  private IJavaSearchScope createScope() {
    var elements = new IJavaProject[] { project };
    // Without a mask, JDT's default scope for the project applies.
    if (jdtScope == null) {
      return SearchEngine.createJavaSearchScope(elements);
    }
    return SearchEngine.createJavaSearchScope(elements, jdtScope);
  }

  public static Optional<JdtTypeSearch> of(Project project) {
    // Without a running JDT core plugin, no search engine can be used, so callers get empty.
    if (JavaCore.getPlugin() == null) {
      return Optional.empty();
    }
    return Optional.of(new JdtTypeSearch(EclipseProjectMapper.from(project)));
  }
}
