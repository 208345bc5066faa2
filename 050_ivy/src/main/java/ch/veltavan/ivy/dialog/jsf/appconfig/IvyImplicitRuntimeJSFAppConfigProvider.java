/*
 * Extends the implicit runtime faces configuration model with ivy entries. After the superclass
 * has built its part of the model, it appends a new application element with two variable
 * resolvers. It then adds two converters and three managed beans. Each entry names its class as
 * text only, so the model declares classes without loading them. Three static helpers build the
 * EMF elements through FacesConfigFactory.eINSTANCE, writing each value into the text content of
 * its child element.
 */
package ch.veltavan.ivy.dialog.jsf.appconfig;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.jsf.core.jsfappconfig.ImplicitRuntimeJSFAppConfigProvider;
import org.eclipse.jst.jsf.facesconfig.emf.ApplicationType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterIdType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigFactory;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanNameType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanScopeType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanType;
import org.eclipse.jst.jsf.facesconfig.emf.VariableResolverType;

/**
 * register JSF variable resolvers, converters + managed beans corresponding to a running ivy Engine
 *
 */
public class IvyImplicitRuntimeJSFAppConfigProvider extends ImplicitRuntimeJSFAppConfigProvider
{
	@Override
	protected void createModel()
	{
		// The ivy entries are appended to facesConfig after the superclass has populated it.
		super.createModel();

		EList<ApplicationType> applications = facesConfig.getApplication();
		ApplicationType applicationType = FacesConfigFactory.eINSTANCE.createApplicationType();
		// Adds a separate application element rather than changing one already in the model.
		applications.add(applicationType);

		EList<VariableResolverType> variableResolver = applicationType.getVariableResolver();
		// The two resolvers are listed in this order, data bean first, then logic bean.
		variableResolver.add(createVariableResolver("ch.veltavan.ivy.dialog.execution.jsf.controller.IvyDataBeanResolver"));
		variableResolver.add(createVariableResolver("ch.veltavan.ivy.dialog.execution.jsf.controller.IvyLogicBeanResolver"));

		// converters --------------------------------------
		
		EList<ConverterType> converter = this.facesConfig.getConverter();
    // Each converter pairs an id with a class; for example, id "ivy.ListItem" maps to
    // IvyListItemConverter.
    converter.add(createConverter("ivy.ListItem", "ch.veltavan.ivy.jsf.primefaces.converter.IvyListItemConverter"));
    converter.add(createConverter("org.ocpsoft.PrettyTimeConverter", "org.ocpsoft.prettytime.jsf.PrettyTimeConverter"));
		
		// --------------------------------------------------

		// here you can add additional JSF managed beans, from ivy to the implicit jsf scope
		// simply make sure that the bean does not conflict with any other bean in your project
		EList<ManagedBeanType> managedBeans = facesConfig.getManagedBean();
		managedBeans.add(createManagedBean("ivy", "ch.veltavan.ivy.jsf.environment.IvyJsf", "application"));
    managedBeans.add(createManagedBean("ivyWorkflowView", "ch.veltavan.ivy.jsf.bean.wf.WorkflowBean", "request"));
    managedBeans.add(createManagedBean("ivyDynamicDialog", "ch.veltavan.ivy.jsf.dialog.IvyDynamicDialog", "request"));
	}

	/**
	 * Wraps a class name as the text content of a variable-resolver element.
	 */
	private static VariableResolverType createVariableResolver(String className)
	{
		VariableResolverType variableResolver = FacesConfigFactory.eINSTANCE.createVariableResolverType();
		variableResolver.setTextContent(className);
		return variableResolver;
	}

	/**
	 * Builds a converter element whose id and class child elements carry the two strings as text.
	 */
	private static ConverterType createConverter(String converterId, String converterClassName)
	{
	  ConverterType converterType = FacesConfigFactory.eINSTANCE.createConverterType();
	  
	  ConverterIdType converterIdType = FacesConfigFactory.eINSTANCE.createConverterIdType();
	  converterIdType.setTextContent(converterId);
	  converterType.setConverterId(converterIdType);
	  
	  ConverterClassType converterClassType = FacesConfigFactory.eINSTANCE.createConverterClassType();
    converterClassType.setTextContent(converterClassName);
	  converterType.setConverterClass(converterClassType);

	  return converterType;
	}

  /**
   * Builds a managed-bean element with name, class and scope children, each holding its string as
   * text.
   */
  private static ManagedBeanType createManagedBean(String name, String className, String scope)
  {
    ManagedBeanType managedBean = FacesConfigFactory.eINSTANCE.createManagedBeanType();
    
    ManagedBeanNameType beanName = FacesConfigFactory.eINSTANCE.createManagedBeanNameType();
    beanName.setTextContent(name);
    managedBean.setManagedBeanName(beanName);
    
    ManagedBeanClassType beanClass = FacesConfigFactory.eINSTANCE.createManagedBeanClassType();
    beanClass.setTextContent(className);
    managedBean.setManagedBeanClass(beanClass);

    ManagedBeanScopeType beanScope = FacesConfigFactory.eINSTANCE.createManagedBeanScopeType();
    beanScope.setTextContent(scope);
    managedBean.setManagedBeanScope(beanScope);
    
    return managedBean;
  }

	@Override
	public String toString()
	{
		// Returns the simple class name, for example in log output.
		return IvyImplicitRuntimeJSFAppConfigProvider.class.getSimpleName();
	}
}
