package ch.veltavan.ivy.pagedesigner.extensions.taginfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.internal.util.MetadataResourceImpl;

/**
 * Writes a JSF metadata Model to an XML file, optionally preceded by a comment.
 */
@SuppressWarnings("restriction")
public class MetaModelWriter
{
  private final Model fModel;
  private String fComment;

  public MetaModelWriter(
          Model model)
  {
    fModel = model;
  }

  /**
   * targetUri is a file system path; it is turned into a file URI.
   */
  public void store(
          String targetUri) throws IOException
  {
    store(URI.createFileURI(targetUri));
  }

  /**
   * a custom XmiResource implementation needs to be used to add the namespace
   * definition to the file
   */
  @SuppressWarnings(
  {
    "rawtypes", "unchecked"
  })
  public void store(
          URI targetUri) throws IOException
  {
    ResourceSetImpl resourceSet = new ResourceSetImpl();
    BasicExtendedMetaData extendedMetaData = new BasicExtendedMetaData(resourceSet.getPackageRegistry());
    XMLResource resource = getAsXmlResourceWhichDeclaresNamespaces(targetUri);

    // Resource contents are a containment list, so adding the model takes it out of any resource
    // that held it before.
    resource.getContents().add(fModel);
    resourceSet.getResources().add(resource);

    Map saveOptions = getPageDesignerSaveOptions(extendedMetaData, resource);

    resource.save(saveOptions);
  }

  private XMLResource getAsXmlResourceWhichDeclaresNamespaces(
          URI targetUri)
  {
    return new MetadataResourceImpl(targetUri)
    {
      @Override
      protected XMLHelper createXMLHelper()
      {
        XMLHelper helper = new XMLHelperImpl();
        // Forcing prefixes makes the saver emit namespace declarations for every element
        // namespace.
        helper.setMustHavePrefix(true);
        return helper;
      }

      @Override
      protected XMLSave createXMLSave()
      {
        // The saver gets its own helper, which also requires prefixes.
        return new CommentAwareXmlSaver(createXMLHelper());
      }
    };
  }

  @SuppressWarnings(
  {
    "rawtypes", "unchecked"
  })
  private Map getPageDesignerSaveOptions(
          BasicExtendedMetaData extendedMetaData, XMLResource resource)
  {
    // The resource's default load options map is filled in and passed as save options, so these
    // values also stay on that map.
    Map loadOptions = resource.getDefaultLoadOptions();

    loadOptions.put(XMLResource.OPTION_ENCODING, "UTF-8");

    loadOptions.put(XMLResource.OPTION_SCHEMA_LOCATION, false);
    // Without a schema location, referenced namespaces are declared only through prefixes.
    loadOptions.put(XMLResource.OPTION_RESOURCE_HANDLER, resource);

    loadOptions.put(XMLResource.OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);

    loadOptions.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.FALSE);

    // skip the encoding and version if a comment is written, the comment saver writes them itself
    loadOptions.put(XMLResource.OPTION_DECLARE_XML, !hasComment());

    // Must use the same extended metadata as the resource set, so features resolve consistently.
    loadOptions.put(XMLResource.OPTION_EXTENDED_META_DATA, extendedMetaData);
    return loadOptions;
  }

  /**
   * Save engine which writes the XML declaration and the comment, if available, before the
   * content.
   */
  private class CommentAwareXmlSaver extends XMLSaveImpl
  {

    CommentAwareXmlSaver(
            XMLHelper helper)
    {
      super(helper);
    }

    @Override
    public void traverse(
            List<? extends EObject> contents)
    {
      // Runs before super.traverse so the declaration and comment precede the root element; the
      // save options then suppress the standard declaration, so it appears only once.
      if (hasComment())
      {
        addComment();
      }
      super.traverse(contents);

    }

    /**
     * add comment as XML entry in the generated page designer meta model.
     */
    private void addComment()
    {
      // When saving to a DOM nothing is added here, and no declaration is written either.
      if (!toDOM)
      {
        doc.add("<?xml version=\"" + xmlVersion + "\" encoding=\"" + encoding + "\"?>");
        doc.addLine();
        doc.add("<!-- \n");
        doc.add(getComment());
        doc.add("\n -->");
        doc.addLine();
      }

    }

  }


  /**
   * @return true, if a comment is available which can be added to the generated meta model.
   */
  private boolean hasComment()
  {
    // A null, empty or whitespace-only comment counts as none.
    return StringUtils.isNotBlank(fComment);
  }

  /**
   * @return the comment which will be added to the generated page designer meta model.
   */
  public String getComment()
  {
    return fComment;
  }

  public void setComment(
          String comment)
  {
    fComment = comment;
  }

}
