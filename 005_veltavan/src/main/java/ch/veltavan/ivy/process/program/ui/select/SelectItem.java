package ch.veltavan.ivy.process.program.ui.select;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

@ExtensionAPI
@Experimental
public sealed interface SelectItem permits SelectItemImpl {

  /**
   * Convenience method for a getter with same label as id.
   *
   * @param id technical key
   * @return the item
   */
  static SelectItem of(String id) {
    // The label defaults to the id. Icon and description stay null, so code reading them must
    // handle null.
    return new SelectItemImpl(id, id, null, null);
  }

  static SelectItem of(String id, String label, String icon, String description) {
    return new SelectItemImpl(id, label, icon, description);
  }

  /**
   * A unique key that identifies this item.
   *
   * <p>All selected ids will be injected into the program element's configuration for this selection at runtime.
   *
   * @return the key
   */
  String id();

  /**
   * Human readable short label to show for this item.
   *
   * <p>Defaults to {@link #id()}.
   *
   * @return the label
   */
  String label();

  /**
   * Currently unsupported!
   *
   * <p>One color letter of: w r o y g b v t black white grey lightgrey darkgrey also one size letter: l m s xl gl gs bl xs bs
   *
   * @return icon expression
   */
  String icon();

  /**
   * Provide further human-readable descriptive information to the user.
   *
   * <p>Supports rich-html content.
   *
   * @return more info of what the item will do if selected
   */
  String description();

}
