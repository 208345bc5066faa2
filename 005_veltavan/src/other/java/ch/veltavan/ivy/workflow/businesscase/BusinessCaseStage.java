package ch.veltavan.ivy.workflow.businesscase;

import ch.veltavan.api.PublicAPI;

import java.util.Locale;

/**
 * <p>
 * The public interface of an business case stage. It provides access to a stage's id, name and additional custom localized texts.
 *
 * <h2>Stage ids</h2>
 * <p>
 * The provided ids have the same format as JAVA_IDENTIFIER_LOWERCASE, see {@link StageId#value()}. Duplicates are
 * technically not forbidden, but must be avoided in the interest of straight forward used code.
 *
 * <h2>(Localized) stage names</h2>
 * <p>
 * The stage names are stored in the CMS and serve as humanly readable labels for stage buttons. For each stage there must
 * be a folder within the <code>{@value #CMS_BASE_PATH}</code> CMS folder with this stage's id.
 * Within each of these folders a "<code>{@value #CMS_NAME_KEY}</code>" key (without quotations but
 * exactly case sensitive) can be added to store the human readable name. For lokalization purposes this "key" can be
 * localized normally through multiple CMS entries within the same folder but distinguished by their <code>_[Locale]</code>
 * suffix: f.ex.: <code>_EN</code> for English, <code>_DE</code> for German etc. The raw "<code>name</code>" key "is" not
 * localized.
 *
 * <h2>Other localized texts</h2>
 * <p>
 * Additionally to this localized name, other custom texts can be stored in other keys within these stage specific folders.
 * These customized texts can be received by calling <code>stage.getLocalizedText("custom.txt:text")</code>.
 *
 * <h2>Fallback and defaults</h2>
 * <p>
 * If a name cannot be found in the CMS, the default stage name is used, or the raw stage id if there is no default name.
 * If other texts cannot be found these texts are empty.
 * </p>
 */
@PublicAPI
public interface BusinessCaseStage
{
  /** the CMS base path where stages are stored */
  String CMS_BASE_PATH = "/Stages";

  /** the subkey within <code>/Stages/[stage id]</code> that stores the "human end user friendly" stage name */
  String CMS_NAME_KEY = "name";

  /**
   * The id which uniquely identifies this stage within an application
   * @return the id
   */
  @PublicAPI
  StageId getId();

  /**
   * The human readable, localized name of this stage.
   * <p>
   * The name can normally be different than the stage's id and is recommended to be more human friendly
   * </p>
   * @return non null
   */
  @PublicAPI
  String getName();
  
  /**
   * The human readable, localized name of this stage for the given Locale.
   * <p>
   * The name can normally be different than the stage's id and is recommended to be at least more human friendly
   * </p>
   * @param l the locale
   * @return non null
   */
  @PublicAPI
  String getName(Locale l);
  
  /**
   * Gets the localized text SubIdentifier within the CMS for this stage
   * @param sub - to search in the folder of this stage
   * @return the newly localized CMS value
   */
  @PublicAPI
  String getLocalizedText(String sub);

  /**
   * Gets the localized text SubIdentifier for a given Locale l within the CMS for this stage
   * @param sub - to search in the folder of the CMS.
   * @param l - the Locale
   * @return the newly localized CMS value
   */
  @PublicAPI
  String getLocalizedText(String sub, Locale l);  
}
