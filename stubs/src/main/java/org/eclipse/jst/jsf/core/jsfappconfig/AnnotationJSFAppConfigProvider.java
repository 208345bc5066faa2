// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import java.beans.Introspector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterForClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterIdType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigFactory;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanNameType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanScopeType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorIdType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorType;

/**
 * The configuration that the project's Java sources declare with the JSF annotations
 * ({@code @ManagedBean} with its scope annotation, {@code @FacesConverter}, {@code @FacesValidator}).
 * The project is the one of the locater's manager.
 */
public class AnnotationJSFAppConfigProvider implements IJSFAppConfigProvider
{
  private static final Logger LOGGER = Logger.getLogger(AnnotationJSFAppConfigProvider.class.getName());
  private static final String MANAGED_BEAN = "javax.faces.bean.ManagedBean";
  private static final String FACES_CONVERTER = "javax.faces.convert.FacesConverter";
  private static final String FACES_VALIDATOR = "javax.faces.validator.FacesValidator";
  /** scope annotation to scope name; a managed bean without one is request scoped */
  private static final String[][] SCOPES = {
      {"javax.faces.bean.RequestScoped", "request"},
      {"javax.faces.bean.SessionScoped", "session"},
      {"javax.faces.bean.ApplicationScoped", "application"},
      {"javax.faces.bean.ViewScoped", "view"},
      {"javax.faces.bean.NoneScoped", "none"}};

  private IJSFAppConfigLocater locater;
  private FacesConfigType facesConfig;

  @Override
  public void setJSFAppConfigLocater(IJSFAppConfigLocater locater)
  {
    this.locater = locater;
  }

  @Override
  public synchronized FacesConfigType getFacesConfigModel()
  {
    if (facesConfig == null)
    {
      facesConfig = createModel(locater.getJSFAppConfigManager().getProject());
    }
    return facesConfig;
  }

  @Override
  public synchronized void releaseFacesConfigModel()
  {
    facesConfig = null;
  }

  private static FacesConfigType createModel(IProject project)
  {
    FacesConfigType model = FacesConfigFactory.eINSTANCE.createFacesConfigType();
    IJavaProject javaProject = JavaCore.create(project);
    if (javaProject == null || !javaProject.exists())
    {
      return model;
    }
    try
    {
      for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots())
      {
        if (root.getKind() != IPackageFragmentRoot.K_SOURCE)
        {
          continue;
        }
        for (IJavaElement child : root.getChildren())
        {
          for (ICompilationUnit unit : ((IPackageFragment) child).getCompilationUnits())
          {
            for (IType type : unit.getAllTypes())
            {
              addDeclarations(model, type);
            }
          }
        }
      }
    }
    catch (JavaModelException ex)
    {
      LOGGER.log(Level.WARNING, "Cannot read the JSF annotations of " + project, ex);
    }
    return model;
  }

  private static void addDeclarations(FacesConfigType model, IType type) throws JavaModelException
  {
    FacesConfigFactory factory = FacesConfigFactory.eINSTANCE;
    String scope = "request";
    IAnnotation managedBean = null;
    // Only @ManagedBean, @FacesConverter, @FacesValidator and the scope annotations are read here.
    // @FacesComponent, @FacesRenderer, @ReferencedBean and @ManagedProperty give nothing, while
    // the JSF tooling's provider also turns them into configuration.
    for (IAnnotation annotation : type.getAnnotations())
    {
      String name = qualifiedName(type, annotation.getElementName());
      if (MANAGED_BEAN.equals(name))
      {
        managedBean = annotation;
      }
      else if (FACES_CONVERTER.equals(name))
      {
        ConverterType converter = factory.createConverterType();
        ConverterIdType id = factory.createConverterIdType();
        id.setTextContent(stringValue(annotation, "value", ""));
        converter.setConverterId(id);
        ConverterForClassType forClass = factory.createConverterForClassType();
        forClass.setTextContent(classValue(type, annotation, "forClass", "java.lang.Object"));
        converter.setConverterForClass(forClass);
        ConverterClassType converterClass = factory.createConverterClassType();
        converterClass.setTextContent(type.getFullyQualifiedName('.'));
        converter.setConverterClass(converterClass);
        model.getConverter().add(converter);
      }
      else if (FACES_VALIDATOR.equals(name))
      {
        ValidatorType validator = factory.createValidatorType();
        ValidatorIdType id = factory.createValidatorIdType();
        id.setTextContent(stringValue(annotation, "value", ""));
        validator.setValidatorId(id);
        ValidatorClassType validatorClass = factory.createValidatorClassType();
        validatorClass.setTextContent(type.getFullyQualifiedName('.'));
        validator.setValidatorClass(validatorClass);
        model.getValidator().add(validator);
      }
      else
      {
        for (String[] scopeAnnotation : SCOPES)
        {
          if (scopeAnnotation[0].equals(name))
          {
            scope = scopeAnnotation[1];
          }
        }
      }
    }
    if (managedBean != null)
    {
      ManagedBeanType bean = factory.createManagedBeanType();
      ManagedBeanNameType beanName = factory.createManagedBeanNameType();
      beanName.setTextContent(stringValue(managedBean, "name", Introspector.decapitalize(type.getElementName())));
      bean.setManagedBeanName(beanName);
      ManagedBeanClassType beanClass = factory.createManagedBeanClassType();
      beanClass.setTextContent(type.getFullyQualifiedName('.'));
      bean.setManagedBeanClass(beanClass);
      ManagedBeanScopeType beanScope = factory.createManagedBeanScopeType();
      beanScope.setTextContent(scope);
      bean.setManagedBeanScope(beanScope);
      bean.setEager(Boolean.TRUE.equals(value(managedBean, "eager")));
      model.getManagedBean().add(bean);
    }
  }

  /** the qualified name of a type name as written in the source of the type, or the name itself if it does not resolve */
  private static String qualifiedName(IType type, String name) throws JavaModelException
  {
    String[][] resolved = type.resolveType(name);
    if (resolved == null || resolved.length == 0)
    {
      return name;
    }
    return resolved[0][0].isEmpty() ? resolved[0][1] : resolved[0][0] + "." + resolved[0][1];
  }

  private static Object value(IAnnotation annotation, String member) throws JavaModelException
  {
    for (IMemberValuePair pair : annotation.getMemberValuePairs())
    {
      if (member.equals(pair.getMemberName()))
      {
        return pair.getValue();
      }
    }
    return null;
  }

  private static String stringValue(IAnnotation annotation, String member, String defaultValue) throws JavaModelException
  {
    Object value = value(annotation, member);
    return value instanceof String text && !text.isEmpty() ? text : defaultValue;
  }

  private static String classValue(IType type, IAnnotation annotation, String member, String defaultValue) throws JavaModelException
  {
    Object value = value(annotation, member);
    return value instanceof String className ? qualifiedName(type, className) : defaultValue;
  }
}
