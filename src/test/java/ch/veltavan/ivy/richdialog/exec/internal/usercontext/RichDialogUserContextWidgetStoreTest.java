/*
 * Creates a widget store with createNewStore from a widget name and a newly constructed Anything,
 * and checks that the store reports itself empty.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.anything.Anything;

import org.junit.jupiter.api.Test;

class RichDialogUserContextWidgetStoreTest
{
  @Test
  void newStoreWithoutSettingsIsEmpty()
  {
    RichDialogUserContextWidgetStore store = RichDialogUserContextWidgetStore.createNewStore("my.Widget", new Anything());

    assertTrue(store.isEmpty());
  }
}
