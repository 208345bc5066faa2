/*
 * Supplies page-designer tag converters for Ivy components and JSF composite components.
 * createConverter returns a converter only in mode 1, for elements with a namespace. The namespace
 * decides how the component's view file is located. An existing view file yields an
 * IvyComponentConverter, a missing one an UnknownTagConverter. Elements in other namespaces get
 * null.
 */
package ch.veltavan.ivy.designer.webeditor.converter;

import ch.veltavan.ivy.designer.webeditor.converter.ivy.IvyComponentConverter;
import ch.veltavan.ivy.designer.webeditor.helpers.ResourcesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters.UnknownTagConverter;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jst.pagedesigner.converter.IConverterFactory;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.w3c.dom.Element;

public class IvyComponentConverterFactory implements IConverterFactory
{
  @Override
  public ITagConverter createConverter(Element element, int mode)
  {
    // StringUtils.isEmpty treats a null namespace and an empty one alike, so elements without a
    // namespace get no converter.
    if (mode != 1 ||
        element == null ||
        StringUtils.isEmpty(element.getNamespaceURI()))
    {
      return null;
    }
    return createConverterForElement(element);
  }

  private ITagConverter createConverterForElement(Element element)
  {
    if (XMLNamespaceURI.isIvyComponent(element))
    {
      return createComponentConverter(element, ResourcesHelper.getViewFileOfIvyComponent(element));
    }
    else if (XMLNamespaceURI.isJSFCompositeComponent(element))
    {
      return createComponentConverter(element, ResourcesHelper.getViewFileOfJSFComponent(element));
    }
    return null;
  }

  private ITagConverter createComponentConverter(Element element, IFile viewFile)
  {
    // A null or non-existent view file falls back to UnknownTagConverter, so the tag still gets a
    // converter.
    if (viewFile != null && viewFile.exists())
    {
      return new IvyComponentConverter(element, viewFile);
    }
    return new UnknownTagConverter(element);
  }

  @Override
  public String getSupportedURI()
  {
    // Null here means the factory declares no single namespace; selection happens per element in
    // createConverter.
    return null;
  }

}
