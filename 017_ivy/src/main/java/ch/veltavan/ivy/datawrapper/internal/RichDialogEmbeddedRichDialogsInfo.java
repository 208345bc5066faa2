/*
 * Exposes, for a rich dialog init start element, the inner rich dialogs embedded in the dialog's
 * panel and the init settings stored for each one. Panel fields whose type is assignable to
 * IRichDialogPanel are mapped from field name to dialog id once and cached. The init list stored
 * under the RICH_DIALOG_EMBEDDED_RD_INIT aspect is parsed lazily into a map keyed by field name,
 * and each entry gets its dialog id from that field mapping. Writing the list replaces the aspect
 * text and drops the parsed cache, so the next read parses again. Validation visits each inner
 * field name and validates its init info.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AbstractDataWrapperRichDialogMethodStart;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IEmbeddedRichDialogInitInfo;
import ch.veltavan.ivy.datawrapper.IRichDialogEmbeddedRichDialogsInfo;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
public class RichDialogEmbeddedRichDialogsInfo extends ActionBaseInfo implements IRichDialogEmbeddedRichDialogsInfo
{

  private static final Logger LOGGER = Logger.getClassLogger(RichDialogEmbeddedRichDialogsInfo.class);

  /**
   * Cached dialog, looked up on the first getRichDialog call.
   */
  private IRichDialog richDialog = null;
  /**
   * Parsed init infos keyed by field name; null means not parsed yet, or reset by
   * setInnerRichdialogInits.
   */
  private Map<String, IEmbeddedRichDialogInitInfo> initializations;
  /**
   * Field name to inner dialog id, built once by getFieldNameToRichDialogId and then reused.
   */
  private Map<String, String> fieldNameToRichDialogId;

  public RichDialogEmbeddedRichDialogsInfo(AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart dataWrapper)
  {
    super(dataWrapper);
  }
  
  private Map<String, IEmbeddedRichDialogInitInfo> getInnerRichdialogInits()
  {
    // Parses the stored list on first use only. A stored entry whose field is not an inner panel
    // field gets a null dialog id.
    if (this.initializations == null)
    {
      this.initializations = new HashMap<String, IEmbeddedRichDialogInitInfo>();
      Anything embeddedInit = Anything.read(getText(Aspects.RICH_DIALOG_EMBEDDED_RD_INIT, null));
      for (Anything init : embeddedInit.elements())
      {
        EmbeddedRichDialogInitInfo initInfo = new EmbeddedRichDialogInitInfo(init, (DataWrapperNode) getContainingDataWrapper());
        String fieldName = initInfo.getFieldName();
        String richDialogId = getFieldNameToRichDialogId().get(fieldName);
        initInfo.setRichDialogId(richDialogId);
        // If two entries share a field name, put keeps the later one.
        this.initializations.put(fieldName, initInfo);
      }
    }
    return this.initializations;
  }
  
  private Map<String, String> getFieldNameToRichDialogId()
  {
    if (this.fieldNameToRichDialogId != null)
    {
      return this.fieldNameToRichDialogId;
    }
    
    // The map is cached before the lookup runs. A non-ULC dialog or a failed lookup therefore
    // leaves it empty or partly filled, and it is not rebuilt on later calls.
    this.fieldNameToRichDialogId = new HashMap<String, String>();

    try
    { 
      IRichDialog rd = getRichDialog();

      // Only ULC dialogs are inspected for a panel class; other dialogs report no inner dialogs.
      if( !UlcDialogUtil.isUlcDialog( rd ) )
      {
        return this.fieldNameToRichDialogId;
      }
      // there is no real interface to discover inner rich dialogs, so interrogate the panel impl
      // of this RD if it contains fields, that implement IRichDialogPanel
      IIvyClass<?> panelIvyClass = rd.getIvyScriptPanelClass();
      IIvyClass<?> richDialogPanelIvyClass = getIvyProject().getIvyScriptClassRepository()
        .getIvyClassForName("ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel");
      List<IIvyField> ivyFields = panelIvyClass.getFields();
      for (IIvyField ivyField : ivyFields)
      {
        if (richDialogPanelIvyClass.isAssigneableFrom(ivyField.getType(), false))
        { // field implements IRichDialogPanel, store it
          String richDialogId = ivyField.getType().getName();
          // The dialog id is the type name cut at its last dot, e.g. "demo.Address.AddressPanel"
          // becomes "demo.Address".
          richDialogId = richDialogId.substring( 0, richDialogId.lastIndexOf('.') );
          this.fieldNameToRichDialogId.put(ivyField.getName(), richDialogId);
        }
      }
    }
    catch (ResourceDataModelException ex)
    {
      // Errors are only logged; callers get whatever entries were collected before the failure.
      LOGGER.error(ex);
    }
    catch (ClassNotFoundException ex)
    {
      LOGGER.error(ex);
    }

    return this.fieldNameToRichDialogId;
  }

  @Override
  public String[] getInnerRichDialogFieldNames()
  {
    // HashMap key order, so the order of field names is not fixed.
    return getFieldNameToRichDialogId().keySet().toArray(new String[0]);
  }

  @Override
  public IEmbeddedRichDialogInitInfo getInnerRichdialogInit(String fieldName)
  {
    // Fields with no stored init get a fresh default info. It is not added to the cache, so each
    // call builds a new one.
    IEmbeddedRichDialogInitInfo info = getInnerRichdialogInits().get(fieldName);
    if (info == null)
    {
      String richDialogId = getFieldNameToRichDialogId().get(fieldName);
      info = new EmbeddedRichDialogInitInfo(fieldName, richDialogId, (DataWrapperNode) getContainingDataWrapper());
    }
    return info;
  }

  @Override
  public void setInnerRichdialogInits(IEmbeddedRichDialogInitInfo[] innerInitializations)
  {
    if (innerInitializations == null)
    {
      // Null is treated as an empty array, which clears all stored inits.
      innerInitializations = new IEmbeddedRichDialogInitInfo[0];
    }

    Anything initList = new Anything();
    for (IEmbeddedRichDialogInitInfo init : innerInitializations)
    {
      // Entries are keyed by field name, so a duplicate field name keeps the last init.
      initList.put(init.getFieldName(), init.toAnything());
    }

    setText(Aspects.RICH_DIALOG_EMBEDDED_RD_INIT, initList.toString());
    // Drops the parsed cache so the next read reflects the text just written.
    this.initializations = null;
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    // nothing to do
  }

  @Override
  public boolean updateOutDecl()
  {
    // nothing to do
    return false;
  }
  
  /**
   * @return the richDialog that is responsible for this RD dialog start
   * @throws ch.veltavan.ivy.resource.datamodel.ResourceDataModelException 
   */
  protected IRichDialog getRichDialog() throws ResourceDataModelException
  {
    if (this.richDialog == null)
    {
      // Cached only after the lookup succeeds; if it throws, the field stays null and the next
      // call tries again.
      this.richDialog = getIvyProject().getProjectRichDialogManager().getRichDialog(getZObject());
    }
    return this.richDialog;
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    super.validate(event, result);
    // Only fields found on the panel are validated. Fields without a stored init are validated
    // through the default info that getInnerRichdialogInit builds.
    for (String fieldName : getInnerRichDialogFieldNames())
    {
      getInnerRichdialogInit(fieldName).validate(event, result);
    }
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    return Aspects.RICH_DIALOG_EMBEDDED_RD_INIT.equals(aspect);
  }

}
