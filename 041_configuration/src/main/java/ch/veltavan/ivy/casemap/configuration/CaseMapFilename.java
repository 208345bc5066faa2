/*
 * Represents a case map's name relative to the processes folder, with namespace segments joined by
 * "/" and without the .icm extension. It converts between that name and the project path
 * processes/<namespace>/<name>.icm. fromPath strips the leading processes segment and the
 * extension. toPath and toNamespacePath rebuild paths under the same root, so for a name such as
 * hr/onb the two conversions round-trip. Namespace and simple name are split at the last "/".
 */
package ch.veltavan.ivy.casemap.configuration;

import ch.veltavan.api.API;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Filename of the case map without file extension(.icm). Also includes the namespace.
 *
 */
public record CaseMapFilename(String fullyQualifiedName) {
  public static final String FILE_EXTENSION = "icm";
  public static final String FILE_EXTENSION_WITH_DOT = "." + FILE_EXTENSION;
  /**
   * Blank, so isValid is false for it.
   */
  public static final CaseMapFilename EMPTY = new CaseMapFilename("");
  public static final String SEPARATOR = "/";

  private static final IPath PROCESSES_PATH = new Path("processes");

  public CaseMapFilename(String fullyQualifiedName) {
    // Null becomes "" and "  hr/onb " becomes "hr/onb", so every accessor works on trimmed,
    // non-null text.
    this.fullyQualifiedName = StringUtils.trimToEmpty(fullyQualifiedName);
  }

  /**
   * @param namespace of the case map
   * @param name simple name without namespace and file extension
   */
  public CaseMapFilename(String namespace, String name) {
    // The name must not be blank; a blank namespace yields the plain name with no separator.
    this(toQualifiedName(namespace, name));
  }

	public static CaseMapFilename fromPath(IPath path) {
    // A lone "processes" is rejected because it has no file segment.
    if (path.segmentCount() <= 1) {
      throw new IllegalArgumentException("Parameter path must have at least two segments");
    }
    // isPrefixOf compares whole segments, so "processesX/a.icm" fails this check.
    if (!PROCESSES_PATH.isPrefixOf(path)) {
      throw new IllegalArgumentException("Paramater path must have " + PROCESSES_PATH + " prefix");
    }
    // Compared ignoring case, so "Onb.ICM" is accepted.
    if (!FILE_EXTENSION.equalsIgnoreCase(path.getFileExtension())) {
      throw new IllegalArgumentException("Parameter path must have file extension " + FILE_EXTENSION_WITH_DOT);
    }
    // For example, processes/hr/onb.icm becomes hr/onb.icm and then hr/onb.
    path = path.removeFirstSegments(1);
    path = path.removeFileExtension();
    var name = path.toPortableString();
    return new CaseMapFilename(name);
  }

  /**
   * @return {@code true} if the name is not blank
   */
  public boolean isValid() {
    return !StringUtils.isBlank(fullyQualifiedName);
  }

  public void checkValid() {
    if (!isValid()) {
      throw new IllegalArgumentException(getFullyQualifiedName()+" is not a valid case map name.");
    }
  }

  private static String toQualifiedName(String namespace, String name) {
    API.checkParameterNotBlank(name, "name");
    if (StringUtils.isBlank(namespace)) {
      return name;
    }
    return namespace + SEPARATOR + name;
  }

  public String getNamespace() {
    if (hasNamespace()) {
      // For example, "hr/sub/onb" gives namespace "hr/sub" and simple name "onb".
      return StringUtils.substringBeforeLast(fullyQualifiedName, SEPARATOR);
    }
    return "";
  }

  private boolean hasNamespace() {
    return Strings.CS.contains(fullyQualifiedName ,SEPARATOR);
  }

  public IPath toNamespacePath() {
    if (hasNamespace()) {
      return PROCESSES_PATH.append(getNamespace());
    }
    return PROCESSES_PATH;
  }

  public String getSimpleName() {
    if (hasNamespace()) {
      return StringUtils.substringAfterLast(fullyQualifiedName, SEPARATOR);
    }
    return fullyQualifiedName;
  }

  public String getFullyQualifiedName() {
    return fullyQualifiedName;
  }

  public String getFullyQualifiedNameWithExtension() {
    return getFullyQualifiedName() + FILE_EXTENSION_WITH_DOT;
  }

  public IPath toPath() {
    // For example, "hr/onb" gives processes/hr/onb.icm.
    return PROCESSES_PATH.append(fullyQualifiedName).addFileExtension(FILE_EXTENSION);
  }

  @Override
  public String toString() {
    return fullyQualifiedName;
  }
}
