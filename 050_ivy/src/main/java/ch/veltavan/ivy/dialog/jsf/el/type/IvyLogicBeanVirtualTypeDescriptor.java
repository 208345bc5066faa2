/*
 * Builds a JSF design-time type descriptor for a user dialog's logic, so that EL expressions can
 * see its events, methods and bean-style properties. Bean methods are made from each event name
 * and each declared dialog method, with IvyScript type names mapped to Java names through the
 * project's class repository. Properties are derived from the getter, isser and setter methods and
 * merged by name. Each call to getBeanMethods or getBeanProperties builds the symbols again from
 * the dialog, so nothing is cached between calls.
 */
package ch.veltavan.ivy.dialog.jsf.el.type;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.faces.event.FacesEvent;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.context.symbol.IBeanMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;
import org.eclipse.jst.jsf.context.symbol.internal.impl.IJavaTypeDescriptor2Impl;
import org.eclipse.jst.jsf.designtime.symbols.JSFSymbolFactory;

public class IvyLogicBeanVirtualTypeDescriptor extends IJavaTypeDescriptor2Impl implements
        IvyResourceTypeDescriptor
{
  /**
   * One factory is shared by all instances and used only by toTypeDesc to turn signatures into
   * type descriptors.
   */
  private static final JSFSymbolFactory JSF_SYMBOL_FACTORY = new JSFSymbolFactory();
  /**
   * Passed to Signature.createTypeSignature, the name "void" yields the primitive signature "V".
   */
  private static final String VOID = "void";
  private final IUserDialog userDialog;
  private final IProcess dialogProcess;
  
  public IvyLogicBeanVirtualTypeDescriptor(IUserDialog ud)
  {
    this.userDialog = ud;
    this.dialogProcess = ud.getProcess();
    // The descriptor's type signature comes from the dialog id, for example an id "a.b.Dlg" gives
    // "La.b.Dlg;".
    setTypeSignatureDelegate(Signature.createTypeSignature(ud.getId(), true));
  }

  @Override
  public Collection<ISavableResourceDataModel> getModels()
  {
    // The dialog's process is reported as the only model behind this descriptor.
    return Arrays.asList((ISavableResourceDataModel) this.dialogProcess);
  }


  @Override
  public EList<?> getBeanMethods()
  {
    return new BasicEList<>(getMethodSymbols());
  }
  
  @Override
  public EList<?> getBeanProperties()
  {
    return new BasicEList<>(getPropertySymbols());
  }

  private List<IBeanMethodSymbol> getMethodSymbols()
  {
    List<IBeanMethodSymbol> methodSymbols = new ArrayList<>();

    List<String> eventNames = this.userDialog.getEventNames();

    for (String eventName : eventNames)
    {
      // Each event becomes a method taking one FacesEvent and returning void, for example event
      // "save" gives the signature "(Ljavax.faces.event.FacesEvent;)V".
      methodSymbols.add(createMethodSymbol(eventName, 
                                           Arrays.asList(FacesEvent.class.getName()), 
                                           VOID));
    }

    Set<IUdMethodDesc> methods = this.userDialog.getMethods();

    for (IUdMethodDesc methodDesc : methods)
    {
      // Declared methods are added after the events, and a method sharing an event's name is not
      // merged with it.
      methodSymbols.add(createMethodSymbol(methodDesc));
    }
    return methodSymbols;
  }

  private IBeanMethodSymbol createMethodSymbol(IUdMethodDesc methodDesc)
  {
    List<IUdMethodParameterDesc> inputParameters = methodDesc.getInputParameterDescriptions();
    List<String> parameterNames = new ArrayList<>();
    for (IUdMethodParameterDesc inputParameter : inputParameters)
    {
      // Parameter types are mapped one by one, so the order of the symbol's parameters follows the
      // order of the input descriptions.
      String className = getJavaClassName(inputParameter.getType());
      parameterNames.add(className);
    }
    
    List<IUdMethodParameterDesc> outputParams = methodDesc.getOutputParameterDescriptions();
    
    return createMethodSymbol(methodDesc.getName(), parameterNames, getReturnType(outputParams));
  }

  /**
   * Only the first output parameter counts; with no outputs, or a null type on the first one, the
   * method returns void.
   */
  private String getReturnType(List<IUdMethodParameterDesc> outputParams)
  {
    String returnName = VOID;

    if (!outputParams.isEmpty())
    {
      String interfaceReturnType = outputParams.get(0).getType();
      if (interfaceReturnType != null)
      {
        returnName = getJavaClassName(interfaceReturnType);
      }
    }
    return returnName;
  }

  private String getJavaClassName(String name)
  {
    // The class repository is looked up again on every call; a name it cannot map to a Java class
    // is returned unchanged.
    IIvyScriptClassRepository classRepository = IProjectDataClassManager.of(this.dialogProcess.project()).getIvyScriptEngine().getClassRepository();
    return TypeDescriptorUtil.toJavaTypeName(classRepository, name);
  }
  
  private IBeanMethodSymbol createMethodSymbol(String methodName, List<String> parameterNames,  String returnName)
  {
    IBeanMethodSymbol methodSymbol = SymbolFactory.eINSTANCE.createIBeanMethodSymbol();
    
    methodSymbol.setName(methodName);

    List<String> types = new ArrayList<>();
    for (String parameterTypeClassName : parameterNames)
    {
      // The second argument true marks the name as resolved, so "java.lang.String" becomes
      // "Ljava.lang.String;".
      types.add(Signature.createTypeSignature(parameterTypeClassName, true));
    }

    String returnType = Signature.createTypeSignature(returnName, true);

    String[] parameterTypes = types.toArray(new String[types.size()]);

    // For parameters {"Ljava.lang.String;"} and return "V" this gives "(Ljava.lang.String;)V".
    String methodSignature = Signature.createMethodSignature(parameterTypes, returnType);

    methodSymbol.setSignature(methodSignature);
    methodSymbol.setOwner(this);

    return methodSymbol;
  }
  
  /**
   * @return unique properties
   */
  private Collection<IBeanPropertySymbol> getPropertySymbols()
  {
    // Keyed by property name so that getName and setName collapse into one symbol; the first
    // method seen supplies the type descriptor.
    HashMap<String, IBeanPropertySymbol> properties = new HashMap<>();

    Set<IUdMethodDesc> methods = this.userDialog.getMethods();
    for (IUdMethodDesc method : methods)
    {
      IBeanPropertySymbol property = createPropertyFor(method);
      
      if (property == null)
      {
        continue;
      }

      // A later symbol with the same name is dropped, and only its readable or writable flag is
      // carried over to the kept one.
      IBeanPropertySymbol existingProperty = properties.putIfAbsent(property.getName(), property);
      if (existingProperty != null)
      {
        // mark existing property as writable if we find additional set method
        if (property.isReadable())
        {
          existingProperty.setReadable(true);
        }
        else if (property.isWritable())
        {
          existingProperty.setWritable(true);
        }
      }
    }
    // HashMap gives no defined order for the returned properties.
    return properties.values();
  }

  private IBeanPropertySymbol createPropertyFor(IUdMethodDesc method)
  {
    if (!isGetter(method) &&
        !isIsser(method) && 
        !isSetter(method))
    {
      // Methods that are neither accessors nor setters contribute no property.
      return null;
    }
    
    IBeanPropertySymbol property = SymbolFactory.eINSTANCE.createIBeanPropertySymbol();
    String name = toPropertyName(method);
    property.setName(name);
    property.setOwner(this);
    
    if (isSetter(method))
    {
      // The accessor checks guarantee exactly one input for a setter and one output for a getter
      // or isser, so get(0) takes the property's type.
      IJavaTypeDescriptor2 typeDesc = toTypeDesc(method.getInputParameterDescriptions().get(0).getType());
      property.setTypeDescriptor(typeDesc);
      property.setWritable(true);
    }
    else
    {
      // is getter or isser
      IJavaTypeDescriptor2 typeDesc = toTypeDesc(method.getOutputParameterDescriptions().get(0).getType());
      property.setTypeDescriptor(typeDesc);
      property.setReadable(true);
    }
    return property;
  }
  
  private IJavaTypeDescriptor2 toTypeDesc(String typeName)
  {
    // The type name is turned into a Java signature and then resolved against the Java project of
    // the dialog's process.
    IIvyProject ivyProject = IIvyProject.of(this.dialogProcess.project());
    String signature = TypeDescriptorUtil.toJavaTypeSignature(IProjectDataClassManager.of(ivyProject.project()).getIvyScriptEngine().getClassRepository(), typeName);
    return JSF_SYMBOL_FACTORY.createTypeDescriptorFromSignature(signature, JavaCore.create(ivyProject.getProject()));
  }
  
  /**
   * Setters fall into the "get" branch, which works because "set" and "get" have the same length:
   * setName gives "name", isActive gives "active", getURL gives "uRL".
   */
  private String toPropertyName(IUdMethodDesc method)
  {
    String name = method.getName();
    if (name.startsWith("is"))
    {
      name = name.substring("is".length());
    }
    else
    {
      name = name.substring("get".length());
    }
    return StringUtils.uncapitalize(name);
  }

  /**
   * A name that is only "get" is rejected by the length check, so the derived property name can
   * never be empty.
   */
  private static boolean isGetter(IUdMethodDesc method)
  {
    CallSignature signature = method.getCallSignature();
    if (signature.getInputParameters().isEmpty()
        && (signature.getOutputParameters().size() == 1)
        && signature.getName().startsWith("get")
        && (signature.getName().length() > "get".length()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * The output type is not checked, so an "is" method returning any type counts.
   */
  private static boolean isIsser(IUdMethodDesc method)
  {
    CallSignature signature = method.getCallSignature();
    if (signature.getInputParameters().isEmpty()
        && (signature.getOutputParameters().size() == 1)
        && signature.getName().startsWith("is")
        && (signature.getName().length() > "is".length()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * A setter needs exactly one input and no outputs, for example setName(String).
   */
  private static boolean isSetter(IUdMethodDesc method)
  {
    CallSignature signature = method.getCallSignature();
    if ((signature.getInputParameters().size() == 1)
         && signature.getOutputParameters().isEmpty()
         && signature.getName().startsWith("set")
         && (signature.getName().length() > "set".length()))
    {
      return true;
    }
    return false;
  }
}
