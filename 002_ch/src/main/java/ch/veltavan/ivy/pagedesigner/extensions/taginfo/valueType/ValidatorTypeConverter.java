/*
 * Describes attributes typed as javax.faces.validator.Validator as a method binding that returns
 * void and takes a FacesContext, a UIComponent and an Object.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;

import org.eclipse.jst.jsf.common.metadata.Trait;

@SuppressWarnings("restriction")
class ValidatorTypeConverter implements TaglibValueTypeConverter.ValueTypeConverter {

  private static final String VOID = "void";
  /**
   * Fully qualified names in parameter order, passed as one list to the parameter-types trait.
   */
  private static final List<String> PARAMETER_TYPES = Arrays.asList(
      FacesContext.class.getName(),
      UIComponent.class.getName(),
      Object.class.getName());

  @Override
  public boolean canConvert(String attributeName, String javaValueType) {
    // Exact match on the qualified interface name; the attribute name is ignored.
    return Validator.class.getName().equals(javaValueType);
  }

  @Override
  public List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    List<Trait> traits = new ArrayList<Trait>();

    Trait runtimeTypeTrait = TraitFactory.createValueTypeTrait("org.eclipse.jst.jsf.core.attributevalues.MethodBindingType");
    traits.add(runtimeTypeTrait);

    Trait runtimeReturnType = TraitFactory.createReturnTypeTrait(VOID);
    traits.add(runtimeReturnType);

    Trait runtimeParamType = TraitFactory.createParamTypesTrait(PARAMETER_TYPES);
    traits.add(runtimeParamType);

    return traits;
  }

}
