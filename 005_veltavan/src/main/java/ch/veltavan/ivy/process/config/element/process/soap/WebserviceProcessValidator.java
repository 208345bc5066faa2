/*
 * Validates a web service process: first its data class through ProcessDataTypeValidator, then the
 * web service name. Name errors go under the key "wsTypeName" in the context's result.
 */
package ch.veltavan.ivy.process.config.element.process.soap;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.config.element.process.ProcessDataTypeValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class WebserviceProcessValidator {

  private final WebServiceProcessElementConfigurator configurator;
  private final ProcessValidationContext ctx;

  public WebserviceProcessValidator(WebServiceProcessElementConfigurator configurator,
          ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }
  
  public void validate() {
    // Both checks always run; a data-type error does not skip the name check.
    new ProcessDataTypeValidator(this.configurator.toDataTypeConfigurator(), ctx).validate();
    validateName();
  }
  
  public void validateName() {
    String wsName = configurator.getElement().getWebserviceName().getName();
    validateWebServiceName(wsName);
  }

  public void validateWebServiceName(String webServiceName) {
    // The checks run as a chain, so at most one name error is reported. A null or empty name stops
    // here, and a name that fails the Java class-name format stops at the second branch. Only a
    // well-formed name reaches the namespace check.
    if (StringUtils.isEmpty(webServiceName)) {
      var msg = ProjectValidatorResult.Message.error("wsTypeName")
              .text("The fully qualified Web Service name must be defined (e.g. ch.ivy.team.WebservieName)");
      ctx.result().add(msg);
    } else if (!CommonFormats.JAVA_CLASSNAME_LEAN.test(webServiceName)) { 
      var msg = ProjectValidatorResult.Message.error("wsTypeName")
              .text("The fully qualified Web Service name must be a valid java class name (e.g. ch.ivy.team.WebservieName), but is '" + webServiceName + "'");
      ctx.result().add(msg);
    } else {
      validateNamespaceIsLowerCase(webServiceName);
    }
  }

  private void validateNamespaceIsLowerCase(String webServiceName) {
    // A name without a dot has no namespace and adds nothing. For "ch.ivy.team.Service", the part
    // before the last dot, "ch.ivy.team", is tested against the strict package format.
    boolean hasNamespace = Strings.CS.contains(webServiceName, ".");
    if (hasNamespace) {
      String namespace = StringUtils.substringBeforeLast(webServiceName, ".");
      if (!CommonFormats.JAVA_PACKAGE_STRICT.test(namespace)) {
        var msg = ProjectValidatorResult.Message.error("wsTypeName")
                .text("The namespace of the Web Service name should only contain lower case letters (e.g. ch.ivy.team), but is '" + namespace + "'");
        ctx.result().add(msg);
      }
    }
  }
}
