/*
 * Runs NewRestClientWizard.performFinish against an edit model proxy that records the name of
 * every call except getResourceDataModel, then checks the recorded order. The client name field of
 * the wizard page and the schema URI of the generate page are set by reflection. An SWT shell
 * serves as parent of the text widget, and the test is skipped when DISPLAY is unset.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Finishing the wizard with a schema URI saves twice but releases the edit model once, after the last save. Needs an
 * X display, e.g. Xvfb: DISPLAY set.
 */
class NewRestClientWizardTest
{
  @Test
  void finishWithSchemaReleasesOnceAfterLastSave() throws Exception
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    List<String> calls = new ArrayList<>();
    Object client = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IRestClientConfig.class},
            (p, m, a) -> null);
    // The clients proxy lists no clients and answers addNewRestClient with the client proxy, so
    // the wizard gets a config to fill. Every other call returns null.
    Object clients = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IRestClients.class},
            (p, m, a) -> m.getName().equals("getRestClients") ? List.of()
                    : m.getName().equals("addNewRestClient") ? client : null);
    @SuppressWarnings("unchecked")
    IEditResourceDataModel<IRestClients> model = (IEditResourceDataModel<IRestClients>) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {IEditResourceDataModel.class}, (p, m, a) -> {
              // getResourceDataModel is answered but not recorded, so the list holds only the
              // calls the assertion compares.
              if (m.getName().equals("getResourceDataModel"))
              {
                return clients;
              }
              calls.add(m.getName());
              return null;
            });
    // Display.getDefault creates or returns this thread's display, which needs the X display
    // checked by the assumption above.
    Shell shell = new Shell(Display.getDefault());
    try
    {
      var wizard = new NewRestClientWizard(model);
      var name = NewRestClientWizardPage.class.getDeclaredField("clientName");
      name.setAccessible(true);
      Text text = new Text(shell, SWT.SINGLE);
      text.setText("client");
      name.set(wizard.page, text);
      var gen = NewRestClientWizard.class.getDeclaredField("gen");
      gen.setAccessible(true);
      var schema = JaxRsGeneratePage.class.getDeclaredField("schemaUri");
      schema.setAccessible(true);
      // The schema URI is set on the generate page that the wizard holds in its private gen field.
      schema.set(gen.get(wizard), URI.create("file:/nonexistent/openapi.json"));
      wizard.performFinish();
      // The list must match exactly, so a second decreaseEditors or a save after it makes the
      // check fail.
      assertEquals(List.of("save", "save", "decreaseEditors"), calls);
    }
    finally
    {
      // Disposing in finally frees the shell even when the assertion fails.
      shell.dispose();
    }
  }
}
