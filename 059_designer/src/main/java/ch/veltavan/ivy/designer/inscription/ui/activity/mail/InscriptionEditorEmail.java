/*
 * Builds the inscription editor for an email activity. One EmailConfigurator is created from the
 * element and the project's configurator context, and the same instance is handed to the name,
 * header, content and attachment tabs, so all four read and edit shared state. When changes are
 * applied, the base class finishes its own work first and the configurator then writes the
 * collected values into the element.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail;

import ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach.AttachmentTab;
import ch.veltavan.ivy.designer.inscription.ui.activity.mail.content.ContentTab;
import ch.veltavan.ivy.designer.inscription.ui.activity.mail.header.HeaderTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorEmail extends BasicInscriptionEditor<EMail>
{
  private final EmailConfigurator configurator;

  public InscriptionEditorEmail(EMail eMail, IIvyProject ivyProject)
  {
    super(eMail, ivyProject);

    configurator = new EmailConfigurator(eMail, configuratorContext(ivyProject));
    addTab(new NameTab(configurator));
    addTab(new HeaderTab(configurator));
    addTab(new ContentTab(configurator));
    addTab(new AttachmentTab(configurator));
  }

  @Override
  public String getHelpID()
  {
    return "email-activity";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // Runs after the base class step, so the configurator's values are written last into the
    // element.
    configurator.applyToModel();
  }
}
