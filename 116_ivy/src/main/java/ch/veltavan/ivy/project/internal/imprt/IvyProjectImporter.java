/*
 * Builds import runners without importing anything: each public method maps every given path to
 * one import source and hands the list to an IvyProjectImportRunner that does the work when run.
 * The kinds are directory or ivy archive with copy, move or link, plus archive unpacking and zip
 * extraction; archives default to link and directories to copy. Any path that
 * ImportCandidate.isDatedIar accepts becomes an UnpackIvyArchiveFile instead, unless this is
 * turned off through the UNPACK_DATED system property or unpackIncompatibleArchives(false).
 */
package ch.veltavan.ivy.project.internal.imprt;

import ch.veltavan.ivy.project.IIvyProjectImporter;
import ch.veltavan.ivy.project.internal.IvyProjectManager;
import ch.veltavan.ivy.project.internal.imprt.dir.CopyProjectDirectory;
import ch.veltavan.ivy.project.internal.imprt.dir.LinkProjectDirectory;
import ch.veltavan.ivy.project.internal.imprt.dir.MoveProjectDirectory;
import ch.veltavan.ivy.project.internal.imprt.iar.CopyIvyArchiveFile;
import ch.veltavan.ivy.project.internal.imprt.iar.ImportCandidate;
import ch.veltavan.ivy.project.internal.imprt.iar.LinkIvyArchiveFile;
import ch.veltavan.ivy.project.internal.imprt.iar.MoveIvyArchiveFile;
import ch.veltavan.ivy.project.internal.imprt.iar.UnpackIvyArchiveFile;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class IvyProjectImporter implements IIvyProjectImporter
{
  public static final String UNPACK_DATED = "ivy.project.import.unpackDated";

  private static boolean defaultUnpack()
  {
    // If the property is absent the default is true; otherwise Boolean.parseBoolean decides, so
    // only "true" in any letter case keeps it on, and a value such as "yes" turns it off.
    return Optional.ofNullable(System.getProperty(UNPACK_DATED))
            .map(Boolean::parseBoolean)
            .orElse(Boolean.TRUE);
  }
  
  private final IvyProjectManager manager;
  /**
   * Read once per importer; changing the property later does not affect existing importers.
   */
  private boolean unpackDatedIar = defaultUnpack();

  public IvyProjectImporter(IvyProjectManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public IIvyProjectImporter unpackIncompatibleArchives(boolean autoUnpack)
  {
    // Affects only runners created after this call, because toSource reads the flag when sources
    // are built.
    unpackDatedIar = autoUnpack;
    return this;
  }

  @Override
  public IIvyProjectImporterRunner ivyArchives(Path... ivyArchives)
  {
    return linkIvyArchive(ivyArchives);
  }
  
  @Override
  public IIvyProjectImporterRunner ivyArchives(ImportType importType, Path... ivyArchives)
  {
    switch (importType)
    {
      case COPY : return copyIvyArchive(ivyArchives);
      case MOVE : return moveIvyArchive(ivyArchives);
      case LINK : return linkIvyArchive(ivyArchives);
      // A null importType throws NullPointerException at the switch before this branch is reached.
      default : throw new IllegalArgumentException("Unknown import type "+importType);
    }
  }

  @Override
  public IIvyProjectImporterRunner unpackIvyArchives(Path... ivyArchives)
  {
    // Also goes through toSource, which yields the same source type for paths it accepts.
    return createRunner(UnpackIvyArchiveFile::new, ivyArchives);
  }
  
  @Override
  public IIvyProjectImporterRunner projects(Path... projectDirectories)
  {
    return copyProject(projectDirectories);
  }

  @Override
  public IIvyProjectImporterRunner projects(ImportType importType, Path... projectDirectories)
  {
    switch (importType)
    {
      case COPY : return copyProject(projectDirectories);
      case MOVE : return moveProject(projectDirectories);
      case LINK : return linkProject(projectDirectories);
      default : throw new IllegalArgumentException("Unknown import type "+importType);
    }
  }

  @Override
  public IIvyProjectImporterRunner extractZip(Path zipFile, Optional<String> projectName)
  {
    // Builds a single-source runner; the project name is captured for that source, and the
    // isDatedIar check still applies.
    return createRunner(file -> new ExtractZipFile(file, projectName), zipFile);
  }
  
  private IIvyProjectImporterRunner copyProject(Path... projectDirectories)
  {
    return createRunner(CopyProjectDirectory::new, projectDirectories);
  }

  private IIvyProjectImporterRunner moveProject(Path... projectDirectories)
  {
    return createRunner(MoveProjectDirectory::new, projectDirectories);
  }

  private IIvyProjectImporterRunner linkProject(Path... projectDirectories)
  {
    return createRunner(LinkProjectDirectory::new, projectDirectories);
  }

  private IIvyProjectImporterRunner copyIvyArchive(Path... ivyArchives)
  {
    return createRunner(CopyIvyArchiveFile::new, ivyArchives);
  }

  private IIvyProjectImporterRunner moveIvyArchive(Path... ivyArchives)
  {
    return createRunner(MoveIvyArchiveFile::new, ivyArchives);
  }

  private IIvyProjectImporterRunner linkIvyArchive(Path... ivyArchives)
  {
    return createRunner(LinkIvyArchiveFile::new, ivyArchives);
  }

  private IIvyProjectImporterRunner createRunner(Function<Path, IvyProjectImportSource> mapping, Path... files)
  {
    // Sources are built eagerly, so a nonexistent path fails here rather than at run; sources keep
    // argument order, and no paths give an empty runner.
    List<IvyProjectImportSource> importSources = Arrays.stream(files)
      .map(file -> toSource(mapping, file))
      .collect(Collectors.toList());
    return new IvyProjectImportRunner(manager, importSources);
  }

  private IvyProjectImportSource toSource(Function<Path, IvyProjectImportSource> mapper, Path file)
  {
    // This check runs before the chosen mapping and overrides copy, move, link and zip extraction
    // alike.
    if (unpackDatedIar && ImportCandidate.isDatedIar(file))
    {
      return new UnpackIvyArchiveFile(file);
    }
    return mapper.apply(file);
  }
}
