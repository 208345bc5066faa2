/*
 * Builds an in-memory Facelet taglib model in which each user dialog passed in becomes one tag,
 * and lets callers find, remove and read those tags. Each tag is built from the dialog's view
 * file, named after the dialog id, and given the dialog resource's full path as its source; later
 * lookups match against that source. Every tag gets a startMethod attribute and one attribute per
 * distinct start-parameter name, with HTML descriptions stored as XML text inside EMF description
 * objects. All added tags accumulate in the one taglib held by the instance until they are
 * removed.
 */
package ch.veltavan.ivy.dialog.jsf.taglib;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.jsf.taglib.builder.CompositeComponentTagBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.BasicEObjectImpl;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.Description;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglib;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibFactory;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.IdentifiableStringValue;

public class IvyComponentTagLibModelCreator
{
  private final FaceletTaglibFactory taglibFactory;
  private final FaceletTaglib taglib;
  private static final String START_METHOD_ATTRIBUTE_NAME = "startMethod";

  public IvyComponentTagLibModelCreator()
  {
    this.taglibFactory = FaceletTaglibFactory.eINSTANCE;
    this.taglib = taglibFactory.createFaceletTaglib();
    // The namespace is set once here, so every tag added later belongs to the namespace the
    // locator publishes its record under.
    taglib.setNamespaceUri(IvyComponentTaglibLocator.IVY_COMPONENT_NAMESPACE_URI);
  }

  public void appendComponentDialogs(Collection<? extends IUserDialog> jsfComponents)
  {
    for (IUserDialog jsfComponent : jsfComponents)
    {
      appendComponentDialog(jsfComponent);
    }
  }

  public FaceletTaglibTag appendComponentDialog(IUserDialog jsfComponent)
  {
    // The builder derives the tag from the view file; only its name, source and attributes are set
    // here.
    FaceletTaglibTag hdComponent = CompositeComponentTagBuilder.buildFrom(jsfComponent.getViewFile());
    hdComponent.setTagName(jsfComponent.getId());
    IdentifiableStringValue sourceId = taglibFactory.createIdentifiableStringValue();
    // This path is the key that findComponentDialog compares against.
    sourceId.setValue(jsfComponent.getResource().getFullPath().toString());
    hdComponent.setSource(sourceId);

    taglib.getTag().add(hdComponent);
    hdComponent.getAttribute().addAll(createInterfaceAttributes(jsfComponent));
    return hdComponent;
  }

  /**
   * The startMethod attribute always comes first, followed by parameter attributes in the order of
   * start methods and their parameters.
   */
  private List<FaceletTaglibTagAttribute> createInterfaceAttributes(IUserDialog descriptor)
  {
    ArrayList<FaceletTaglibTagAttribute> attributes = new ArrayList<>();
    attributes.add(createStartMethodAttribute(descriptor));
    attributes.addAll(createAttributesFromStartParams(descriptor));
    return attributes;
  }

  private FaceletTaglibTagAttribute createStartMethodAttribute(IUserDialog descriptor)
  {
    FaceletTaglibTagAttribute startMethodAttr = taglibFactory.createFaceletTaglibTagAttribute();
    startMethodAttr.setName(START_METHOD_ATTRIBUTE_NAME);
    appendDescription(startMethodAttr, createStartDescription(descriptor));
    return startMethodAttr;
  }

  private String createStartDescription(IUserDialog descriptor)
  {
    StringBuilder description = new StringBuilder();
    description.append("Name of the component start method.<br/>");
    description.append("Possible values are: ");
    // A set collapses overloaded start methods, so start(String) and start(String, Integer) list
    // "start" only once; the joined order follows the set's iteration order, not declaration
    // order.
    HashSet<String> startMethodNames = new HashSet<>();
    for (IUdMethodDesc startMethod : descriptor.getStartMethods())
    {
      startMethodNames.add(startMethod.getName());
    }
    description.append(StringUtils.join(startMethodNames, ", "));
    description.append("<br/>The definition of this attribute is optional.");
    return description.toString();
  }

  /**
   * Parameters sharing a name across start methods are merged into one attribute. For example,
   * "id" in two start methods yields one attribute whose description holds both parameter
   * descriptions joined by a separator line.
   */
  private List<FaceletTaglibTagAttribute> createAttributesFromStartParams(IUserDialog interfaceDescriptor)
  {
    ArrayList<FaceletTaglibTagAttribute> startAttributes = new ArrayList<>();
    for (IUdMethodDesc startMethod : interfaceDescriptor.getStartMethods())
    {
      for (IUdMethodParameterDesc methodParam : startMethod.getInputParameterDescriptions())
      {
        // This is a linear search over the attributes built so far in this call; tags built
        // earlier are not consulted.
        FaceletTaglibTagAttribute startMethodParamAttr = findAttributeWithName(startAttributes, methodParam.getName());
        if (startMethodParamAttr != null)
        {
          // add additional description
          EList<Description> attrDescription = startMethodParamAttr.getDescription();
          // Reads the current text, appends the separator and the new parameter description, then
          // replaces the description list with that combined text.
          setDescriptionValue(attrDescription, getDescriptionValue(attrDescription)
                  + "<br/>------------------------------<br/>"
                  + createParameterDescription(startMethod, methodParam));
        }
        else
        {
          startMethodParamAttr = taglibFactory.createFaceletTaglibTagAttribute();
          startMethodParamAttr.setName(methodParam.getName());
          // The type comes from the first parameter with this name; later same-named parameters
          // only add description text, even if their type differs.
          startMethodParamAttr.setType(methodParam.getType());
          String description = createParameterDescription(startMethod, methodParam);
          appendDescription(startMethodParamAttr, description);
          startAttributes.add(startMethodParamAttr);
        }
      }
    }
    return startAttributes;
  }

  private FaceletTaglibTagAttribute findAttributeWithName(Collection<FaceletTaglibTagAttribute> attributes, String name)
  {
    for (FaceletTaglibTagAttribute attribute : attributes)
    {
      // The name match is exact and case-sensitive.
      if (attribute.getName().equals(name))
      {
        return attribute;
      }
    }
    return null;
  }

  private String createParameterDescription(IUdMethodDesc startMethod, IUdMethodParameterDesc methodParam)
  {
    return new StringBuilder()
            .append("Parameter for component start method: ").append(startMethod.getDisplayString()).append("<br/>")
            .append("Expect value of type: ").append(methodParam.getType())
            .toString();
  }

  @SuppressWarnings("unchecked")
  private void appendDescription(EObject eObject, String description)
  {
    Description descriptionModel = taglibFactory.createDescription();
    setDescriptionValue(descriptionModel, description);

    ((BasicEObjectImpl) eObject).eSet(0, Arrays.asList(descriptionModel));
  }

  /**
   * Concatenates the XML text of every non-null description in order, with no separator. The text
   * value may be a single String or a collection, and only String entries are kept. An empty list
   * gives "".
   */
  private static String getDescriptionValue(final EList<Description> descriptionList)
  {
    StringBuilder retString = new StringBuilder();
    for (Description description : descriptionList)
    {
      if (description != null)
      {
        final FeatureMap contents = description.getAny();
        Object content = contents.get(XMLTypePackage.Literals.XML_TYPE_DOCUMENT_ROOT__TEXT, true);
        if (content instanceof String)
        {
          retString.append(content.toString());
        }
        else if (content instanceof Collection<?>)
        {
          for (Object desc : (Collection<?>) content)
          {
            if (desc instanceof String)
            {
              retString.append(desc.toString());
            }
          }
        }
      }
    }
    return retString.toString();
  }

  @SuppressWarnings("unchecked")
  private void setDescriptionValue(final EList<Description> descriptionList, String value)
  {
    // Clearing first leaves the list with exactly one description holding the whole value.
    descriptionList.clear();
    Description description = taglibFactory.createDescription();
    setDescriptionValue(description, value);
    descriptionList.add(description);
  }

  @SuppressWarnings("unchecked")
  private static void setDescriptionValue(Description description, String value)
  {
    final FeatureMap contents = description.getAny();
    // Clearing the feature map drops any earlier text or mixed content, so the description holds
    // only this value as a one-element text list.
    contents.clear();
    contents.set(XMLTypePackage.Literals.XML_TYPE_DOCUMENT_ROOT__TEXT, Arrays.asList(value));
  }

  /**
   * Returns the first tag whose source equals the resource's full path, or null when the resource
   * is null or nothing matches.
   */
  public FaceletTaglibTag findComponentDialog(IResource jsfComponent)
  {
    if (jsfComponent == null)
    {
      return null;
    }
    if (jsfComponent instanceof IFile)
    {
      // A file is replaced by its parent folder, so a view file is looked up by the path of the
      // folder that contains it.
      jsfComponent = jsfComponent.getParent();
    }
    String componentPath = jsfComponent.getFullPath().toString();
    for (FaceletTaglibTag componentTag : taglib.getTag())
    {
      if (componentPath.equals(componentTag.getSource().getValue()))
      {
        return componentTag;
      }
    }
    return null;
  }

  /**
   * Returns the removed tag, or null if none matched, so the caller can tell whether the taglib
   * changed.
   */
  public FaceletTaglibTag removeComponentDialog(IResource jsfComponent)
  {
    FaceletTaglibTag component = findComponentDialog(jsfComponent);
    if (component != null)
    {
      removeComponentDialog(component);
    }
    return component;
  }

  public void removeComponentDialog(FaceletTaglibTag component)
  {
    taglib.getTag().remove(component);
  }

  /**
   * Returns the list obtained from the taglib itself; createTagRecord passes this list to each tag
   * record it builds.
   */
  public EList<FaceletTaglibTag> getTaglibTags()
  {
    return taglib.getTag();
  }
}
