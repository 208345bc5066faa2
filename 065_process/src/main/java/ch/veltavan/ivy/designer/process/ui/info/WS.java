package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.process.InscriptionEditorWebServiceProcess;

/**
 * UI info of a web service process (ZClass type WEB_SERVICE_PROCESS, info class name "WS"). UIInfoFactory creates this by class name, so renaming it breaks the lookup.
 */
public class WS extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorWebServiceProcess> getEditor()
  {
    return InscriptionEditorWebServiceProcess.class;
  }
}
