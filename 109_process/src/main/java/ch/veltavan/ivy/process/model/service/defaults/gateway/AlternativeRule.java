/*
 * Gives each Alternative gateway the shared Conditions.EMPTY value as its conditions. This rule
 * overrides only the static defaults, so it generates nothing per element.
 */
package ch.veltavan.ivy.process.model.service.defaults.gateway;

import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class AlternativeRule extends DefaultInscriptionService.TypedDefaultValueRule<Alternative>
{
  public AlternativeRule()
  {
    super(Alternative.class);
  }

  @Override
  public void setStaticDefaults(Alternative myself)
  {
    myself.setConditions(Conditions.EMPTY);
  }
}
