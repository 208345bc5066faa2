package ch.veltavan.ivy.bpmn2.modeller;

import ch.veltavan.ivy.bpmn2.Bpmn2ProcessFileReader;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.eclipse.bpmn2.FlowNode;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.util.Bpmn2ResourceImpl;
import org.eclipse.bpmn2.util.XmlExtendedMetadata;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Reads the data of a bpmn modeller file into an emf object tree.
 */
public class ModellerProcessFileReader extends Bpmn2ProcessFileReader {

  protected ModellerProcessFileReader(URI emfFileUri) {
    super(emfFileUri);
  }

  /**
   * Loads a bpmn file into a new BpmnProcessModel
   * 
   * @param bpmnFile
   * @return
   * @throws ModelReadException iff parse error or reader or IO-error
   */
  public static IvyBpmnProcessModel load(File bpmnFile) throws ModelReadException {
    // An absolute path keeps the URI independent of the working directory.
    URI bpmnFileUri = URI.createFileURI(bpmnFile.getAbsolutePath());
    return new ModellerProcessFileReader(bpmnFileUri).load();
  }

  /**
   * Loads a bpmn file into a new BpmnProcessModel
   * 
   * @param bpmnFileUrl
   * @return
   * @throws ModelReadException iff parse error or reader or IO-error
   */
  public static IvyBpmnProcessModel load(URL bpmnFileUrl) throws ModelReadException {
    URI bpmnFileUri = URI.createURI(bpmnFileUrl.toExternalForm());
    return new ModellerProcessFileReader(bpmnFileUri).load();
  }

  @Override
  protected Resource createResource() {
    // Set as default load options, so every load of this resource uses them.
    Bpmn2ResourceImpl result = new ModellerResourceImpl(emfFileUri);

    XmlExtendedMetadata metadata = new XmlExtendedMetadata();
    result.getDefaultLoadOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, metadata);
    result.getDefaultLoadOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
    result.getDefaultLoadOptions().put(XMLResource.OPTION_USE_LEXICAL_HANDLER, Boolean.TRUE);

    return result;
  }

  /**
   * optimised resource impl for read only bpmn modeller file reading.
   */
  static final class ModellerResourceImpl extends Bpmn2ResourceImpl {
    /**
     * Features are matched by name only, whatever class owns them.
     */
    private static final List<String> ACTIVITY_IO_FEATURE_NAMES = Arrays.asList("incoming", "outgoing");
    private static final String FLOW_NOD_REF_NAME = "flowNodeRefs";
    
    private ModellerResourceImpl(org.eclipse.emf.common.util.URI uri) {
      super(uri);
    }
    
    @Override
    protected XMLHelper createXMLHelper() {
      // Passes itself twice: once for the illegal-value checks, once as the base resource.
      return new ModellerXmlHelper(this, this);
    }
    
    @Override
    protected XMLLoad createXMLLoad() {
      return new ModellerXmlLoad(this, createXMLHelper());
    }

    /**
     * True only when a non-SequenceFlow value goes to a feature named incoming or outgoing. A null
     * value is not a SequenceFlow, so null on these features also counts as illegal.
     */
    final boolean isIllegalIO(EStructuralFeature feature, Object value) {
      if (value instanceof SequenceFlow) {
        return false;
      }
      if (!ACTIVITY_IO_FEATURE_NAMES.contains(feature.getName())) {
        return false;
      }
      return true;
    }
    
    /**
     * Same rule for flowNodeRefs: only FlowNode values pass, and null is illegal.
     */
    final boolean isIllegalFlowRef(EStructuralFeature feature, Object value) {
      if (value instanceof FlowNode) {
        return false;
      }
      if (!FLOW_NOD_REF_NAME.equals(feature.getName())) {
        return false;
      }
      return true;
    }
    
  }
}
