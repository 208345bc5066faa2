/*
 * File access for the migration: collects the project's process files, parses each into a
 * ReadResult holding the process JSON and its line-feed style, and serializes a modified process
 * back into its file. convert calls processesOf and read once at the start, and write after each
 * change.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.project.conversion.v94002;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.ProcessNameExtensions;
import ch.veltavan.ivy.process.io.JsonProcDeserializer;
import ch.veltavan.ivy.process.io.JsonProcDeserializer.ReadResult;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

class ProcessIO {
  static List<IFile> processesOf(ProjectConversionContext context) {
    List<IFile> processes = new ArrayList<>();
    try {
      // The visitor returns true for every resource, so the walk descends into all folders. A
      // CoreException ends the walk, and the files gathered up to that point are still returned.
      EclipseProjectMapper.from(context.project()).accept(res -> {
        if (ProcessNameExtensions.isProcess(res)) {
          processes.add( (IFile)res);
        }
        return true;
      });
    }
    catch(CoreException ex) {
      context.log().error("Failed to collect webservice call candidates in processes", ex);
    }
    return processes;
  }

  static ReadResult read(IFile process) {
    try (var json = process.getContents()) {
      return new JsonProcDeserializer().readJson(json);
    }
    catch(IOException | CoreException ex) {}
    return null;
  }

  static void write(Entry<IFile, ReadResult> entry) throws CoreException, IOException {
    // Serializing with the line feed recorded at read time keeps the file's line endings. The
    // content is written as UTF-8.
    var updated = new JsonProcSerializer().lineFeed(entry.getValue().lineFeed).serialize(entry.getValue().process);
    var buffer = updated.getBytes(StandardCharsets.UTF_8);
    try (var chgInputStream = new ByteArrayInputStream(buffer)) {
      // IResource.FORCE lets the write go through even when the workspace copy is out of sync with
      // the file on disk.
      entry.getKey().setContents(chgInputStream, IResource.FORCE, new NullProgressMonitor());
    }
  }
}
