/*
 * Writes an IvyBpmnProcessModel as BPMN 2.0 XML to a workspace file, a plain file or a stream.
 * Each target builds a fresh Definitions resource, fills it from the model and saves it; IO
 * failures are printed, not thrown.
 */
package ch.veltavan.ivy.bpmn2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.bpmn2.Definitions;
import org.eclipse.bpmn2.util.Bpmn2ResourceFactoryImpl;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class Bpmn2ProcessFileWriter
{
  /**
   * After writing through the file system, refreshLocal with depth zero makes the workspace pick
   * up the changed file itself. Any exception from either step is printed and not passed to the
   * caller.
   */
  public static void store(IvyBpmnProcessModel processModel, IFile target)
  {
    try
    {
      File targetFile = target.getLocation().toFile();
      Bpmn2ProcessFileWriter.store(processModel, targetFile);
      target.refreshLocal(IResource.DEPTH_ZERO, null);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static void store(IvyBpmnProcessModel processModel, File target)
  {
    Bpmn2ResourceFactoryImpl factory = new Bpmn2ResourceFactoryImpl();
    URI targetUri = URI.createFileURI(target.getAbsolutePath());
    Definitions d = factory.createAndInitResource(targetUri);
    applyDefinitions(processModel, d);
    Resource r = d.eResource();
    
    try
    {
      r.save(null);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  public static void store(IvyBpmnProcessModel processModel, OutputStream stream)
  {
    Bpmn2ResourceFactoryImpl factory = new Bpmn2ResourceFactoryImpl();
    URI targetUri = URI.createURI("");
    Definitions d = factory.createAndInitResource(targetUri);
    applyDefinitions(processModel, d);
    Resource r = d.eResource();

    try
    {
      r.save(stream, null);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  private static void applyDefinitions(IvyBpmnProcessModel processModel, Definitions d)
  {
    // Only the main process, all errors and the diagram are written; the collaboration and any
    // other processes are left out. The id is derived from the process id, so process "P1" gives
    // "def-P1".
    d.setId("def-" + processModel.getProcess().getId());
    
    d.getRootElements().add(processModel.getProcess());
    d.getRootElements().addAll(processModel.getErrors());
    d.getDiagrams().add(processModel.getDiagram());
  }

}
