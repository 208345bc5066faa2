package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.exec.request.IRichDialogCreationRequest;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.server.validation.ULCYDefaultValidatorManagerMock;

import com.solvozo.base.application.ULCContainer;

/**
 * Gives access to the context of the Rich Dialog that is currently being constructed,
 * e.g. to its validator manager.
 */
public class RichDialogConstructorContext
{

  /**
   * This flag defines whether RichDialog is currently constructed or not.
   * 
   * @return {@code true} in cases the a rich dialog container is actually in construction, {@code false} in all other cases.
   */
  public static boolean isConstructing()
  {
    if (RichDialogMetaData.getRichDialogCreationRequest() != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the validator manager of the current creation request. Falls back to the test validator manager,
   * or to a mock when running in the visual editor.
   * 
   * @return the actual validator manager
   * @throws IllegalStateException if no validator manager is available
   */
  public static IValidatorManager getValidatorManager()
  {
    // Lookup order: the active creation request, then a test manager, then a mock in the visual
    // editor; anything else throws.
    IRichDialogCreationRequest request = RichDialogMetaData.getRichDialogCreationRequest();
    if (request != null)
    {
      return request.getValidatorManager();
    }
    if (fTestValidatorManager != null)
    {
      return fTestValidatorManager;
    }
    if (RichDialogUtil.isRunningInVisualEditor())
    {
      return ULCYDefaultValidatorManagerMock.createValidationManagerMock();
    }
    throw new IllegalStateException(
            "The context is already terminated, do not call this method outside the constructor of the Rich Dialog.");
  }

  /**
   * Used for test cases only.
   */
  public static void setTestValidatorManager(IValidatorManager validator)
  {
    // The value is static and stays set until replaced or reset with null, and is consulted only
    // when no creation request is active.
    fTestValidatorManager = validator;
  }

  public static ULCYContainerContext createRichContainerContext(ULCContainer container)
  {
    // Throws IllegalStateException when called outside dialog construction with no fallback
    // available.
    return new ULCYContainerContext(container, getValidatorManager());
  }

  private static IValidatorManager fTestValidatorManager;

}
