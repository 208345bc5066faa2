/*
 * Checks undo detection against key bindings where undo is bound both to a two-stroke sequence and
 * to one stroke.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.ui.keys.IBindingService;
import org.junit.jupiter.api.Test;

/** Undo bound to a sequence of two strokes, as some key schemes bind it, and to one stroke. */
class KeyboardQueryTest
{
  @Test
  void firstStrokeOfTwoStrokeUndoIsNoUndo() throws Exception
  {
    TriggerSequence[] undo = {KeySequence.getInstance("CTRL+X U"), KeySequence.getInstance("CTRL+Z")};
    // The proxy returns the undo array for every method, so any binding lookup sees both
    // sequences.
    IBindingService bindings = (IBindingService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IBindingService.class}, (proxy, method, args) -> undo);

    // CTRL+X is only the first stroke of CTRL+X U, so by itself it is not undo.
    assertFalse(KeyboardQuery.isUndo(bindings, "CTRL+X"));
    assertTrue(KeyboardQuery.isUndo(bindings, "CTRL+Z"));
  }
}
