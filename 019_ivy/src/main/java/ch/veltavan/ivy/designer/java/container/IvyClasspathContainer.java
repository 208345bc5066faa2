/*
 * Builds the JDT classpath container for one project and keeps its entries in a fixed array.
 * Entries come in three groups, in this order: the constant bundle entries from the shared
 * IvyClasspathMetaInfo cache, project entries for the libraries the project requires, and the
 * Maven jars of archive projects. saveState writes the array to a binary file in the project's
 * working location, and loadFromState reads it back. loadFromState returns null on any mismatch or
 * read error, so the entries must then be rebuilt. Two containers are equal when their entry
 * arrays match element by element, and needsUpdate depends on that.
 */
package ch.veltavan.ivy.designer.java.container;

import ch.veltavan.api.API;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.log.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class IvyClasspathContainer implements IClasspathContainer
{
  public static final IPath PATH = new Path("IVY_CONTAINER");
  // NOTE: When you change the classpath container state file format you have
  // to increase the version number
  private static final int STATE_FILE_VERSION = 3;
  private static final String CONTAINERSTATE_FILENAME = "containerstate.dat";
  private static final String IVY_CLASSPATH_CONTAINER_STATE = "IvyClasspathContainerState";
  /**
   * This is shared by every container instance and caches its entry infos after the first call, so
   * the bundle scan runs once and its result is reused for all projects.
   */
  private static final IvyClasspathMetaInfo classPathMetaInfo = new IvyClasspathMetaInfo();

  private static final Logger LOGGER = Logger.getPackageLogger(IvyClasspathContainer.class);

  /**
   * This is fixed at construction and returned as is by getClasspathEntries. equals, hashCode,
   * toString and saveState all read this same array.
   */
  private final IClasspathEntry[] classPathEntries;
  private final IPath containerPath;
  private final IProject project;

  /**
   * Computes all entries eagerly, so building a container scans bundles, resolves required
   * libraries and lists Maven jars.
   */
  IvyClasspathContainer(IPath containerPath, IProject project)
  {
    this(containerPath, project, getClasspathEntries(project));
  }

  /**
   * loadFromState uses this with entries read from the state file, so nothing here recomputes or
   * checks them.
   */
  private IvyClasspathContainer(IPath containerPath, IProject project, IClasspathEntry[] classPathEntries)
  {
    API.checkParameterNotNull(project, "project");
    API.checkParameterNotNull(containerPath, "containterPath");
    API.checkParameterNotNull(classPathEntries, "classPathEntries");
    this.containerPath = containerPath;
    this.project = project;
    this.classPathEntries = classPathEntries;
  }

  private static IClasspathEntry[] getClasspathEntries(IProject project)
  {
    // The first two helpers catch their own exceptions and return empty lists, so one failing
    // group does not stop the others. The Maven helper does not catch its exceptions.
    List<IClasspathEntry> entries = new ArrayList<>(buildConstantClasspathEntries());
    entries.addAll(buildRequiredProjectClasspathEntries(project));
    entries.addAll(mavenLibsInPackedProjects(project));
    return entries.toArray(new IClasspathEntry[entries.size()]);
  }

  /**
   * Non-archive projects and archives without Maven jars get an empty list.
   */
  private static Collection<? extends IClasspathEntry> mavenLibsInPackedProjects(IProject project)
  {
    if (IvyArchiveUtils.isIvyArchiveProject(project))
    {
      var mvnLibs = new MavenDependencies(project).getMvnLibs();
      if (mvnLibs.length > 0)
      {
        IAccessRule[] noAccessRules = new IAccessRule[0];
        IClasspathAttribute[] attrs = new IClasspathAttribute[]{
            JavaCore.newClasspathAttribute("maven.pomderived", "true")
        };
        // Exported entries are also visible to projects that depend on this one. Every jar is
        // added with no source attachment and no access rules.
        boolean exported = true;
        return Arrays.stream(mvnLibs).map(jar -> JavaCore.newLibraryEntry(jar.getFullPath(), null, null, noAccessRules, attrs, exported)).toList();
      }
    }
    return List.of();
  }

  private static List<IClasspathEntry> buildRequiredProjectClasspathEntries(IProject project)
  {
    try
    {
      // The mapper may return null, and a version without a library yields no project entries at
      // all.
      IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
      Optional<ILibrary> library = Optional.ofNullable(pmv).map(IProcessModelVersion::getLibrary);
      if (library.isEmpty())
      {
        return List.of();
      }
      List<IClasspathEntry> entries = new ArrayList<>();
      for (var librarySpecification : library.get().getRequiredLibrarySpecifications())
      {
        Optional<ILibrary> resolvedLib = Optional.ofNullable(librarySpecification.getResolvedLibrary());
        if (resolvedLib.isEmpty())
        {
          // if dependency dont exist as project
          IPath missingProjectPath = createMissingProjectPath(project, librarySpecification);
          entries.add(JavaCore.newProjectEntry(missingProjectPath));
        }
        else
        {
          // A resolved library whose version has no Eclipse project is filtered out and silently
          // gets no entry.
          resolvedLib
                  .map(ILibrary::getProcessModelVersion)
                  .map(p -> IProcessModelVersionInternal.of(p).getEclipseProject())
                  .filter(Objects::nonNull)
                  .map(IResource::getFullPath)
                  .map(JavaCore::newProjectEntry)
                  .ifPresent(entries::add);
        }
      }
      return entries;
    }
    catch (Exception ex)
    {
      // Any failure drops every required-project entry, including those already collected in the
      // loop.
      LOGGER.error("Could not get required project class path entries of IvyClasspathContainer", ex);
      return Collections.emptyList();
    }
  }

  private static IPath createMissingProjectPath(IProject project, ILibrarySpecification librarySpecification)
  {
    // Example: the id a:b gives the name <a:b>, which becomes <a;b> on Windows. Appended to the
    // workspace root path, this gives /<a;b>.
    String projectName = "<" + librarySpecification.getId() + ">";
    if (SystemUtils.IS_OS_WINDOWS)
    {
      projectName = projectName.replace(':', ';'); // replace bad windows file system chars
    }
    return project.getWorkspace().getRoot().getFullPath().append(new Path(projectName));
  }

  private static List<IClasspathEntry> buildConstantClasspathEntries()
  {
    List<IClasspathEntry> cpEntries = new ArrayList<>();
    try
    {
      IvyClassPathEntryMetaInfo[] classPathEntryMetaInfos = classPathMetaInfo.getClassPathEntryMetaInfos();
      for (IvyClassPathEntryMetaInfo metaEntry : classPathEntryMetaInfos)
      {
        cpEntries.add(metaEntry.toJdtEntry());
      }
    }
    catch (Exception ex)
    {
      // One failing meta info discards all constant entries, not just that one.
      LOGGER.error("Could not get class path entries of IvyClasspathContainer", ex);
      return Collections.emptyList();
    }
    return cpEntries;
  }

  @Override
  public IClasspathEntry[] getClasspathEntries()
  {
    return classPathEntries;
  }

  @Override
  public String getDescription()
  {
    return Advisor.instance().getProductName() + " Libraries";
  }

  @Override
  public int getKind()
  {
    return K_APPLICATION;
  }

  @Override
  public IPath getPath()
  {
    return containerPath;
  }
  
  public boolean needsUpdate(final IClasspathContainer oldContainer)
  {
    // Returns true when the old container is null, is another type, or has different entries.
    return !equals(oldContainer);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof IvyClasspathContainer))
    {
      return false;
    }
    IClasspathEntry[] oldEntries = ((IvyClasspathContainer)obj).getClasspathEntries();
    IClasspathEntry[] newEntries = getClasspathEntries();
    // The comparison depends on order and uses each entry's own equals.
    return Arrays.equals(oldEntries, newEntries);
  }
  
  @Override
  public int hashCode()
  {
    // Hashes the same array that equals compares, so equal containers get equal hash codes.
    return Arrays.hashCode(getClasspathEntries());
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(1024).append("IvyClasspathContainer:").append("\n");
    for (IClasspathEntry entry : getClasspathEntries())
    {
      builder.append(entry).append("\n");
    }
    return builder.toString();
  }
  
  void saveState()
  {
    // This is the same per-project file that loadFromState reads.
    IPath path = project.getWorkingLocation(DesignerJavaPlugin.getDefault().getBundle().getSymbolicName());
    path = path.append(CONTAINERSTATE_FILENAME);
    final File file = path.toFile();
    // Overwrites any existing state file completely.
    try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file)))
    {
      // Layout: bundle name, marker, version, entry count, then per entry its kind and portable
      // path. Library entries add their access rules, a source path flag with the optional path,
      // name/value attribute pairs and the exported flag. loadFromState reads in exactly this order, so a change on
      // one side needs the same change on the other and a higher STATE_FILE_VERSION.
      dos.writeUTF(DesignerJavaPlugin.getDefault().getBundle().getSymbolicName());
      dos.writeUTF(IVY_CLASSPATH_CONTAINER_STATE);
      dos.writeInt(STATE_FILE_VERSION);
      dos.writeInt(classPathEntries.length);
      for (IClasspathEntry entry : classPathEntries)
      {
        // This is checked only when assertions are enabled. A file written with any other kind is
        // rejected by loadFromState.
        assert entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY ||
                entry.getEntryKind() == IClasspathEntry.CPE_PROJECT : "Classpath entry kind must be LIBRARY or PROJECT";
        dos.writeInt(entry.getEntryKind());
        dos.writeUTF(entry.getPath().toPortableString());
        if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
        {
          dos.writeInt(entry.getAccessRules().length);
          for (IAccessRule rule : entry.getAccessRules())
          {
            dos.writeInt(rule.getKind());
            // loadFromState turns this flag back into the 256 bit of the rule kind.
            dos.writeBoolean(rule.ignoreIfBetter());
            dos.writeUTF(rule.getPattern().toPortableString());
          }
          var sourceAttachementPath = entry.getSourceAttachmentPath();
          if (sourceAttachementPath != null)
          {
            dos.writeBoolean(true);
            dos.writeUTF(sourceAttachementPath.toPortableString());
          }
          else
          {
            dos.writeBoolean(false);
          }
          IClasspathAttribute[] classpathAttributes = entry.getExtraAttributes();
          dos.writeInt(classpathAttributes.length);//Number of ClasspathAttributes
          for (IClasspathAttribute attr : classpathAttributes)
          {
            dos.writeUTF(attr.getName());
            dos.writeUTF(attr.getValue());
          }
          // The source attachment root path is not stored. loadFromState passes null for it.
          dos.writeBoolean(entry.isExported());
        }
      }
    }
    catch (IOException ex)
    {
      // The failure is only logged. A partly written file then hits an IOException when read, so
      // loadFromState returns null.
      LOGGER.warn("Could not save ivy classpath container state to file {0}", ex, file.getAbsolutePath());
    }
  }

  /**
   * Returns null when there is no usable state: the file is missing, its header or version
   * differs, it holds an unknown entry kind, or reading fails.
   */
  static IvyClasspathContainer loadFromState(IPath containerPath, IProject project)
  {
    IPath path = project.getWorkingLocation(DesignerJavaPlugin.getDefault().getBundle().getSymbolicName());
    path = path.append(CONTAINERSTATE_FILENAME);
    final File file = path.toFile();
    if (!file.exists())
    {
      return null;
    }
    try (DataInputStream dis = new DataInputStream(Files.newInputStream(file.toPath())))
    {
      // The header is checked in the same order saveState writes it: bundle name, marker, then
      // version.
      if (!DesignerJavaPlugin.getDefault().getBundle().getSymbolicName().equals(dis.readUTF()))
      {
        return null;
      }
      if (!IVY_CLASSPATH_CONTAINER_STATE.equals(dis.readUTF()))
      {
        return null;
      }
      // A file in an older format is discarded rather than misread.
      if (STATE_FILE_VERSION != dis.readInt())
      {
        return null;
      }

      int entrySize = dis.readInt();
      IClasspathEntry[] entries = new IClasspathEntry[entrySize];
      for (int pos = 0; pos < entrySize; ++pos)
      {
        int entryKind = dis.readInt();
        // The path variable is reused for entry paths here, because the file was already captured
        // above.
        path = Path.fromPortableString(dis.readUTF());

        if (entryKind == IClasspathEntry.CPE_PROJECT)
        {
          entries[pos] = JavaCore.newProjectEntry(path);
        }
        else if (entryKind == IClasspathEntry.CPE_LIBRARY)
        {
          int ruleSize = dis.readInt();
          IAccessRule[] rules = new IAccessRule[ruleSize];

          for (int ruleIndex = 0; ruleIndex < ruleSize; ++ruleIndex)
          {
            int ruleKind = dis.readInt();
            // Example: K_DISCOURAGED (2) with the flag set gives 258, which newAccessRule reads as
            // a discouraged rule with IGNORE_IF_BETTER.
            if (dis.readBoolean())
            {
              // ignore-if-better flag
              ruleKind += 256;
            }
            IPath pattern = Path.fromPortableString(dis.readUTF());
            rules[ruleIndex] = JavaCore.newAccessRule(pattern, ruleKind);
          }
          boolean hasSourcePath = dis.readBoolean();
          IPath sourcePath = null;
          if (hasSourcePath)
          {
            sourcePath = Path.fromPortableString(dis.readUTF());
          }
          int length = dis.readInt();//Number of ClasspathAttributes
          IClasspathAttribute[] classpathAttributes = new IClasspathAttribute[length];
          for (int i = 0; i < classpathAttributes.length; i++)
          {
            String name = dis.readUTF();
            String value = dis.readUTF();
            classpathAttributes[i] = JavaCore.newClasspathAttribute(name, value);
          }
          boolean exported = dis.readBoolean();
          entries[pos] = JavaCore.newLibraryEntry(path, sourcePath, null, rules, classpathAttributes, exported);
        }
        else
        {
          // One unknown kind makes the whole saved state unusable, so nothing partial is returned.
          LOGGER.warn("Unsupported entry kind in ivy classpath container state in file {0}, rebuilding state.",
                  file.getAbsoluteFile());
          return null;
        }
      }
      // The entries come only from the file. Nothing here checks that the jars or projects still
      // exist.
      return new IvyClasspathContainer(containerPath, project, entries);

    }
    catch (IOException ex)
    {
      LOGGER.warn("Could not load ivy classpath container state from file {0}", ex, file.getAbsoluteFile());
      return null;
    }
  }

}
