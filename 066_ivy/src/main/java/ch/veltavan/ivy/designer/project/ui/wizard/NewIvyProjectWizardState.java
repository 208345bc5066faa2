/*
 * Mutable holder shared by the wizard pages and the resource creator: the pages write its fields
 * and the creator reads them. validate builds a fresh result through the project validator on each
 * call, and toString prints every field by reflection.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class NewIvyProjectWizardState
{
  public String projectName;
  public String groupId;
  public String projectId;
  public String defaultNamespace;
  public URI location;
  /**
   * Package-private with empty defaults; among the classes here, only the metadata page sets them.
   */
  String provider = "";
  String description = "";
  /**
   * Starts empty; the dependency page adds checked libraries and removes unchecked ones.
   */
  public List<ILibraryConfiguration> requiredLibraries = new ArrayList<>();
  
  public WizardPageValidator.ValidationResult validate()
  {
    var validator = new NewIvyProjectValidator();
    var result = new WizardPageValidator.ValidationResult();
    validator.validate(result, this);
    return result;
  }
  
  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.NO_CLASS_NAME_STYLE);
  }
}
