// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

/** Creates the elements of the faces-config model. */
public class FacesConfigFactory
{
  public static final FacesConfigFactory eINSTANCE = new FacesConfigFactory();

  public FacesConfigType createFacesConfigType() { return new FacesConfigType(); }
  public ApplicationType createApplicationType() { return new ApplicationType(); }
  public VariableResolverType createVariableResolverType() { return new VariableResolverType(); }
  public ConverterType createConverterType() { return new ConverterType(); }
  public ConverterIdType createConverterIdType() { return new ConverterIdType(); }
  public ConverterClassType createConverterClassType() { return new ConverterClassType(); }
  public ConverterForClassType createConverterForClassType() { return new ConverterForClassType(); }
  public ManagedBeanType createManagedBeanType() { return new ManagedBeanType(); }
  public ManagedBeanNameType createManagedBeanNameType() { return new ManagedBeanNameType(); }
  public ManagedBeanClassType createManagedBeanClassType() { return new ManagedBeanClassType(); }
  public ManagedBeanScopeType createManagedBeanScopeType() { return new ManagedBeanScopeType(); }
  public ValidatorType createValidatorType() { return new ValidatorType(); }
  public ValidatorIdType createValidatorIdType() { return new ValidatorIdType(); }
  public ValidatorClassType createValidatorClassType() { return new ValidatorClassType(); }
}
