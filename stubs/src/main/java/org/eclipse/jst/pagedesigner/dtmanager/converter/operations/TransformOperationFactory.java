// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.converter.operations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITransformOperation;
import org.w3c.dom.Element;

/**
 * Makes transform operations by id: the built-in ones, the ones registered with
 * {@link #registerOperation}, and, inside Eclipse, the classes that plug-ins name for an id under
 * the extension point {@value #EXTENSION_POINT}.
 */
public final class TransformOperationFactory
{
  public static final String EXTENSION_POINT = "org.eclipse.jst.pagedesigner.pageDesignerExtension";
  private static final String PREFIX = "org.eclipse.jst.pagedesigner.dtmanager.converter.operations.internal.";
  public static final String OP_RenameAttributeOperation = PREFIX + "RenameAttributeOperation";
  public static final String OP_CopyAttributeOperation = PREFIX + "CopyAttributeOperation";
  public static final String OP_ConvertAttributeToTextOperation = PREFIX + "ConvertAttributeToTextOperation";

  private static final TransformOperationFactory INSTANCE = new TransformOperationFactory();
  private final Map<String, Supplier<? extends ITransformOperation>> operations = new ConcurrentHashMap<>();

  private TransformOperationFactory()
  {
    operations.put(OP_RenameAttributeOperation, RenameAttributeOperation::new);
    operations.put(OP_CopyAttributeOperation, CopyAttributeOperation::new);
    operations.put(OP_ConvertAttributeToTextOperation, ConvertAttributeToTextOperation::new);
  }

  public static TransformOperationFactory getInstance()
  {
    return INSTANCE;
  }

  public void registerOperation(String id, Supplier<? extends ITransformOperation> supplier)
  {
    operations.put(id, supplier);
  }

  /** a new operation for the id with the parameters, or null when the id is unknown */
  public ITransformOperation getTransformOperation(String id, String[] parameters)
  {
    ITransformOperation operation = null;
    Supplier<? extends ITransformOperation> supplier = operations.get(id);
    if (supplier != null)
    {
      operation = supplier.get();
    }
    else
    {
      operation = fromExtensions(id);
    }
    if (operation != null)
    {
      operation.setTransformOperationID(id);
      operation.setParameters(parameters);
    }
    return operation;
  }

  private static ITransformOperation fromExtensions(String id)
  {
    IExtensionRegistry registry = RegistryFactory.getRegistry();
    if (registry == null)
    {
      return null;
    }
    for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT))
    {
      if (id.equals(element.getAttribute("id")) && element.getAttribute("class") != null)
      {
        try
        {
          return (ITransformOperation) element.createExecutableExtension("class");
        }
        catch (CoreException | ClassCastException ex)
        {
          return null;
        }
      }
    }
    return null;
  }

  /** copies the attribute named by parameter 0 from the source to the result as parameter 1 */
  private static final class RenameAttributeOperation extends AbstractTransformOperation
  {
    @Override
    public Element transform(Element srcElement, Element curElement)
    {
      String[] params = getParameters();
      if (params.length > 1 && srcElement != null && curElement != null && srcElement.hasAttribute(params[0]))
      {
        curElement.setAttribute(params[1], srcElement.getAttribute(params[0]));
      }
      return curElement;
    }
  }

  /** copies the attributes named by the parameters from the source to the result */
  private static final class CopyAttributeOperation extends AbstractTransformOperation
  {
    @Override
    public Element transform(Element srcElement, Element curElement)
    {
      if (srcElement != null && curElement != null)
      {
        for (String name : getParameters())
        {
          if (srcElement.hasAttribute(name))
          {
            curElement.setAttribute(name, srcElement.getAttribute(name));
          }
        }
      }
      return curElement;
    }
  }

  /** appends the value of the source attribute named by parameter 0 to the result as text */
  private static final class ConvertAttributeToTextOperation extends AbstractTransformOperation
  {
    @Override
    public Element transform(Element srcElement, Element curElement)
    {
      String[] params = getParameters();
      if (params.length > 0 && srcElement != null && curElement != null && srcElement.hasAttribute(params[0]))
      {
        appendChildText(srcElement.getAttribute(params[0]), curElement);
      }
      return curElement;
    }
  }
}
