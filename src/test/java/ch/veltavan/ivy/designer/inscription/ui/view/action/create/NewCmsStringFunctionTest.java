/*
 * Runs the function with a context holding an empty Optional and an empty string, and expects a
 * null result.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.ivy.lsp.common.function.FunctionContext;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * A call whose context carries no project does nothing.
 */
class NewCmsStringFunctionTest
{
  @Test
  void runWithoutProjectDoesNothing()
  {
    var context = new FunctionContext(Optional.empty(), "");
    assertNull(new NewCmsStringFunction().run(context));
  }
}
