package ch.veltavan.ivy.dialog.jsf.el.type;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;
import org.eclipse.jst.jsf.context.symbol.internal.impl.IJavaTypeDescriptor2Impl;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;
import org.eclipse.jst.jsf.designtime.symbols.JSFSymbolFactory;

/**
 * <p>
 * Represents a Ivy specific type descriptor of an IDataClass.
 * </p>
 */
@SuppressWarnings("restriction")
public final class IvyDataBeanVirtualTypeDescriptor extends IJavaTypeDescriptor2Impl implements
        IvyResourceTypeDescriptor
{
  /**
   * The type signature of a theoretical CompositeObject derived object.
   * It is used by the {@link #convert(ITypeDescriptor, IProject)} to validate if a generic ITypeDescriptor is IvyDataBeanVirtualTypeDescriptor relevant
   */
  private static final String COMPOSITE_OBJECT_SIGNATURE = Signature.createTypeSignature(CompositeObject.class.getName(),
                                                                                         true);

  private final IDataClass dataClass;
  private final IJavaProject javaProject;
  private final IProjectDataClassManager dataClassManager;
  private final JSFSymbolFactory symbolFactory = new JSFSymbolFactory();

  /**
   * Creates a facesContext dependent Ivy type descriptor
   * 
   * @param facesContext
   * @return a dependent IJavaTypeDescriptor2
   */
  public static IJavaTypeDescriptor2 create(DTFacesContext facesContext)
  {
    // This assumes the faces context adapts to a resource; any other context object fails the
    // cast.
    IResource hdViewResource = (IResource) facesContext.adaptContextObject();
    IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(hdViewResource);

    // A view that does not belong to a user dialog gets no descriptor, so callers must handle
    // null.
    if (userDialog == null)
    {
      return null;
    }

    IDataClass dataClass = userDialog.getDataClass();

    return new IvyDataBeanVirtualTypeDescriptor(dataClass);
  }

  /**
   * <p>
   * Convert a generic {@link ITypeDescriptor} to a {@link IvyDataBeanVirtualTypeDescriptor}
   * if the generic {@link ITypeDescriptor} can be accessed more efficiently through the
   * IvyDataBeanVirtualTypeDescriptor.
   * </p>
   * <p>Only Data objects ({@link CompositeObject}) can be converted.</p>
   * 
   * @param typeDescriptor to be converted
   * 
   * @param project
   * @return ITypeDescriptor the passed typeDescriptor or if possible a new one like {@link IvyDataBeanVirtualTypeDescriptor}
   */
  public static ITypeDescriptor convert(ITypeDescriptor typeDescriptor, IProject project)
  {
    // The project check comes after instanceOf, so with a null project the descriptor is returned
    // unchanged. Only subtypes of CompositeObject are looked up.
    if (typeDescriptor.instanceOf(COMPOSITE_OBJECT_SIGNATURE) && project != null)
    {
      // Erasure drops any type arguments, and toString turns the signature into a dotted name. For
      // example, "La.b.Person;" becomes "a.b.Person".
      String dataClassName = Signature.getTypeErasure(typeDescriptor.getTypeSignature());
      dataClassName = Signature.toString(dataClassName);

      IProjectDataClassManager dataClassManager = getDataClassManager(project);
      // If the project's data class model cannot be loaded, the generic descriptor is kept and
      // nothing fails.
      if (dataClassManager == null)
      {
        return typeDescriptor;
      }
      IDataClass dataClass = dataClassManager.findDataClass(dataClassName);

      // An unknown data class name also falls through to the unchanged descriptor.
      if (dataClass != null)
      {
        return new IvyDataBeanVirtualTypeDescriptor(dataClass);
      }
    }

    return typeDescriptor;
  }

  private static IProjectDataClassManager getDataClassManager(IProject project)
  {
    try
    {
      return IProjectDataClassManager.of(ProjectMapper.from(project));
    }
    catch (ResourceDataModelException ex)
    {
      // Load failures are swallowed here; convert treats null as "no conversion".
      return null;
    }
  }

  IvyDataBeanVirtualTypeDescriptor(IDataClass dataClass)
  {
    this.dataClass = dataClass;

    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(dataClass);
    // The Java project and the data class manager come from the project that owns the data class,
    // not from the caller's project.
    this.javaProject = JavaCore.create(ivyProject.getProject());
    // This is null when loading the data class model fails.
    this.dataClassManager = findDataClassManager(ivyProject);

    // The type signature is the data class name, so EL type checks see this descriptor as that
    // class.
    setTypeSignatureDelegate(Signature.createTypeSignature(dataClass.getName(), true));
  }

  private IProjectDataClassManager findDataClassManager(IIvyProject project)
  {
    try
    {
      return IProjectDataClassManager.of(project.project());
    }
    catch (ResourceDataModelException ex)
    {
      return null;
    }
  }

  @Override
  public Collection<IDataClass> getModels()
  {
    return Arrays.asList(this.dataClass);
  }

  @Override
  public EList<?> getBeanProperties()
  {
    return new BasicEList<>(getDataClassModelProperties());
  }

  @Override
  public EList<?> getBeanMethods()
  {
    // Data classes do not have methods
    return new BasicEList<>();
  }

  /**
   * Get each property of the data class
   * 
   * @return list of properties
   */
  private List<IBeanPropertySymbol> getDataClassModelProperties()
  {
    // Each call builds a new list of new symbols; nothing is cached.
    List<IBeanPropertySymbol> properties = new ArrayList<>();
    if (this.dataClassManager == null)
    {
      return properties;
    }

    for (IDataClassField field : this.dataClass.getFields())
    {
      IBeanPropertySymbol property = SymbolFactory.eINSTANCE.createIBeanPropertySymbol();
      property.setName(field.getName());

      IJavaTypeDescriptor2 descriptor = getPropertyTypeDescriptor(field);
      property.setTypeDescriptor(descriptor);

      property.setOwner(this);
      // Data class properties are marked readable and writable.
      property.setReadable(true);
      property.setWritable(true);
      properties.add(property);
    }

    return properties;
  }

  /**
   * If the type of a data class property is in fact a data class itself then return a type descriptor for it
   * 
   * @param field
   * @return type descriptor
   */
  private IJavaTypeDescriptor2 getPropertyTypeDescriptor(IDataClassField field)
  {
    String fieldType = field.getType();

    // A field typed with another data class gets a nested Ivy descriptor, so completion continues
    // into its fields. The nested fields are built only when that descriptor's properties are
    // requested.
    IDataClass dataClassProperty = this.dataClassManager.findDataClass(fieldType);
    boolean isDataClassType = dataClassProperty != null;

    if (isDataClassType)
    {
      return new IvyDataBeanVirtualTypeDescriptor(dataClassProperty);
    }

    // Any other field type is mapped from its IvyScript name to a Java signature before the JSF
    // factory resolves it.
    String signature = TypeDescriptorUtil.toJavaTypeSignature(this.dataClassManager.getIvyScriptClassRepository(),
                                                              fieldType);

    return this.symbolFactory.createTypeDescriptorFromSignature(signature, this.javaProject);
  }

  private IType getJavaType(String name)
  {
    try
    {
      return this.javaProject.findType(name);
    }
    catch (JavaModelException ex)
    {
      // A lookup failure is reported as no type.
      return null;
    }
  }

  @Override
  public IType getType()
  {
    return getJavaType(dataClass.getName());
  }
}
