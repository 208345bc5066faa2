/*
 * Walks every service and each of its operations in the code generation configuration and, where
 * an operation has an effective policy made of exactly one component, swaps that component for the
 * policy's normalized form. Normalization uses the owning service's policy registry, so references
 * inside the operation policy are looked up against policies registered on the service. The list
 * returned by the policy is changed in place, so later code-generation steps see the resolved
 * component.
 */
package ch.veltavan.ivy.webservice.internal.codegen.axis2;

import java.util.Iterator;
import java.util.List;

import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.PolicyInclude;
import org.apache.axis2.wsdl.codegen.CodeGenConfiguration;
import org.apache.axis2.wsdl.codegen.extension.CodeGenExtension;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;

public class ResolvePolicyReferences implements CodeGenExtension
{
    /**
     * Fully qualified class name of the Axis2 policy evaluator code-generation extension.
     */
    public static final String AXIS_POLICY_EVALUATOR_NAME = "org.apache.axis2.wsdl.codegen.extension.PolicyEvaluator";


    public ResolvePolicyReferences()
    {
    }

    @Override
    public void engage(CodeGenConfiguration configuration)
    {
      @SuppressWarnings("unchecked")
      List<AxisService> axisServices = configuration.getAxisServices();
      Iterator<AxisService> servicesIter = axisServices.iterator();
      
      while (servicesIter.hasNext()) 
      {
          AxisService axisService = servicesIter.next();
          Iterator<AxisOperation> operationSet = axisService.getOperations();
          
          while (operationSet.hasNext()) 
          {
              AxisOperation axisOperation = operationSet.next();
              PolicyInclude policyInclude = axisOperation.getPolicyInclude();

              // Operations without an effective policy are skipped; policies with zero or several
              // components are left untouched.
              Policy policy = policyInclude.getEffectivePolicy();
              if (policy != null ) 
              {
                List<PolicyComponent> components = policy.getPolicyComponents();
                // a single component gets replaced by its normalized form, resolving policy references
                if (components.size() == 1)
                {
                  // The registry comes from the service, not the operation, and false is passed as
                  // the normalize method's deep flag.
                  PolicyComponent theComponent = policy.normalize(axisService.getPolicyInclude().getPolicyRegistry(), false);
                  components.set(0, theComponent);
                }
              }
          }
      }
    }
}
