/*
 * Reads a BPMN 2.0 XML document from a file, URL or stream into an IvyBpmnProcessModel. Each
 * static load builds a reader around a model URI. That reader creates a Bpmn2 resource with fixed
 * load options and a loader that logs parse diagnostics instead of throwing them. After loading,
 * the resource contents are searched for the definitions root, which must hold exactly one diagram
 * and at least one process. The errors, the first collaboration and the definitions name are then
 * copied into the model. Load failures and structural violations are both reported as
 * ModelReadException.
 */
package ch.veltavan.ivy.bpmn2;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.bpmn2.Collaboration;
import org.eclipse.bpmn2.Definitions;
import org.eclipse.bpmn2.DocumentRoot;
import org.eclipse.bpmn2.di.BPMNDiagram;
import org.eclipse.bpmn2.util.Bpmn2ResourceImpl;
import org.eclipse.bpmn2.util.XmlExtendedMetadata;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

@SuppressWarnings("restriction")
public class Bpmn2ProcessFileReader
{
  static final Logger LOGGER = Logger.getLogger(Bpmn2ProcessFileReader.class);
  /**
   * Identifies the resource being loaded and is quoted in every ModelReadException message; for
   * stream input the content comes from the stream, not from this URI.
   */
  protected final URI emfFileUri;

  protected Bpmn2ProcessFileReader(URI emfFileUri)
  {
    this.emfFileUri = emfFileUri;
  }

  public static IvyBpmnProcessModel load(File bpmnFile) throws ModelReadException
  {
    // The absolute path keeps the file URI independent of the current working directory.
    URI bpmnFileUri = URI.createFileURI(bpmnFile.getAbsolutePath());
    return new Bpmn2ProcessFileReader(bpmnFileUri).load();
  }

  public static IvyBpmnProcessModel load(URL bpmnFileUrl) throws ModelReadException
  {
    URI bpmnFileUri = URI.createURI(bpmnFileUrl.toExternalForm());
    return new Bpmn2ProcessFileReader(bpmnFileUri).load();
  }

  public static IvyBpmnProcessModel load(InputStream stream) throws ModelReadException
  {
    return new Bpmn2ProcessFileReader(URI.createURI("")).loadStream(stream);
  }

  /**
   * Same as load() except that the document is read from the given stream instead of the resource
   * URI; an IOException from parsing becomes a ModelReadException with a generic message.
   */
  @SuppressWarnings("deprecation")
  protected final IvyBpmnProcessModel loadStream(InputStream stream) throws ModelReadException
  {
    Resource resource = createResource();
    try
    {
      resource.load(stream, Collections.emptyMap());
    }
    catch (IOException ex)
    {
      throw new ModelReadException("BPMN model stream could not be loaded.", ex);
    }
    return getMainModelElements(resource.getContents());
  }

  @SuppressWarnings("deprecation")
  protected final IvyBpmnProcessModel load() throws ModelReadException
  {
    // Each call builds a fresh resource, so nothing from an earlier load is reused.
    Resource resource = createResource();
    try
    {
      resource.load(Collections.emptyMap());
    }
    catch (IOException ex)
    {
      throw new ModelReadException(
              "BPMN model '" + emfFileUri + "' could not be loaded.", ex);
    }
    return getMainModelElements(resource.getContents());
  }

  /**
   * The options are set as default load options, so they apply to both the URI and the stream
   * variant even though both pass an empty options map at call time.
   */
  protected Resource createResource()
  {
    Bpmn2ResourceImpl result = new ErrorLoggingBpmnResource(emfFileUri);
    XmlExtendedMetadata metadata = new XmlExtendedMetadata();
    result.getDefaultLoadOptions().put(XMLResourceImpl.OPTION_EXTENDED_META_DATA, metadata);
    result.getDefaultLoadOptions().put(XMLResourceImpl.OPTION_USE_ENCODED_ATTRIBUTE_STYLE,
            Boolean.TRUE);
    result.getDefaultLoadOptions().put(XMLResourceImpl.OPTION_USE_LEXICAL_HANDLER,
            Boolean.TRUE);
    // Deferring IDREF resolution lets a reference name an element that appears further down in the
    // file, such as a sequence flow whose target is declared later.
    result.getDefaultLoadOptions().put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION,
            Boolean.TRUE);
    return result;
  }

  /**
   * Validates the loaded tree in a fixed order: definitions root, then diagram count, then
   * processes. The first violation aborts with a message naming the URI; for example, a file with
   * two diagrams fails with "...but there were 2".
   */
  protected IvyBpmnProcessModel getMainModelElements(EList<EObject> contents) throws ModelReadException
  {
    Definitions rootDefinitions = findRootDefinitions(contents);
    if (rootDefinitions == null)
    {
      throw new ModelReadException(
              "The BPMN model '" + emfFileUri + "' has no root element <bpmn:definitions>.");
    }

    List<BPMNDiagram> diagrams = rootDefinitions.getDiagrams();
    if (diagrams.size() != 1)
    {
      throw new ModelReadException(
              "The BPMN model '" + emfFileUri + "' should contain a single "
              + "<bpmndi:BPMNDiagram> but there were " + diagrams.size());
    }
    // All processes are kept; IvyBpmnProcessModel later picks the one with the most flow elements
    // as the main process.
    List<org.eclipse.bpmn2.Process> processes = EmfUtil.findElementsByType(rootDefinitions.getRootElements(),
            org.eclipse.bpmn2.Process.class);
    if (processes.isEmpty())
    {
      throw new ModelReadException(
              "The BPMN model '" + emfFileUri + "' does not contain a <bpmn:process> element.");
    }
    // Error definitions are optional, so an empty list is passed on without a check.
    List<org.eclipse.bpmn2.Error> errors = EmfUtil.findElementsByType(rootDefinitions.getRootElements(),
            org.eclipse.bpmn2.Error.class);
    IvyBpmnProcessModel bpmnModelWrapper = new IvyBpmnProcessModel(diagrams.get(
            0), processes, errors);

    appendOptionalInfos(bpmnModelWrapper, rootDefinitions);

    return bpmnModelWrapper;
  }

  /**
   * Only the first collaboration is used when several exist. The definitions name always replaces
   * the generated default name, even when that name is null.
   */
  private void appendOptionalInfos(IvyBpmnProcessModel bpmnModelWrapper, Definitions rootDefinitions)
  {
    List<Collaboration> collaborations = EmfUtil.findElementsByType(rootDefinitions.getRootElements(),
            Collaboration.class);
    if (!collaborations.isEmpty())
    {
      bpmnModelWrapper.setCollaboration(collaborations.get(0));
    }
    bpmnModelWrapper.setName(rootDefinitions.getName());
  }

  /**
   * Returns the definitions of the first DocumentRoot among the top-level contents. It returns
   * null when there is none, which the caller turns into a ModelReadException.
   */
  private static Definitions findRootDefinitions(List<EObject> contents)
  {
    for (EObject content : contents)
    {
      if (content instanceof DocumentRoot)
      {
        return ((DocumentRoot) content).getDefinitions();
      }
    }
    return null;
  }

  /**
   * Bpmn2 resource whose XML loader reports parse diagnostics to the log instead of failing the
   * load.
   */
  private static class ErrorLoggingBpmnResource extends Bpmn2ResourceImpl
  {
    private ErrorLoggingBpmnResource(URI uri)
    {
      super(uri);
    }

    @Override
    protected XMLLoad createXMLLoad()
    {
      return new XMLLoadImpl(createXMLHelper())
      {
        @SuppressWarnings("unchecked")
        @Override
        protected void handleErrors() throws IOException
        {
          // This override does not call the inherited handler, so it throws nothing. Every
          // recorded error is logged with its line and column, and load returns normally with
          // whatever was parsed.
          for (Diagnostic error : resource.getErrors())
          {
            String msg = error.getMessage()
                    + "@line=" + error.getLine()
                    + ", column=" + error.getColumn();
            LOGGER.error(msg);
          }
        }
      };
    }
  }

  /**
   * Checked exception for every load or structure failure in this reader; the two-argument form
   * keeps the underlying IOException as its cause.
   */
  public static class ModelReadException extends Exception
  {
    public ModelReadException(String message)
    {
      super(message);
    }

    public ModelReadException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }
}
