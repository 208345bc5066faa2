package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.config.eventmapping.IProcessStartAction;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.security.exec.Sudo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rich dialog of the project richdialog (its folder in src_rd) is found as a dialog of the view technology ULC, and the
 * rich-dialog manager (started with the engine) reads its descriptor and event mappings; the project's start opens it.
 */
class RichDialogProjectTest
{
  @Test
  void findsTheRichDialogOfADeployedProject(@TempDir Path tmp) throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      TestProjects.deploy("richdialog", tmp);
      IProcessModelVersion pmv = Sudo.get(() -> IApplicationRepository.instance().findByName("richdialog").orElseThrow()
              .getProcessModelVersions().findAny().orElseThrow());
      IUserDialog dialog = Sudo.get(() -> IUserDialogManager.instance().getProjectDataModelFor(pmv).findUserDialog("richdialog.Hello"));
      assertEquals("ULC", dialog.getViewTechnologyId());
      IRichDialog rd = Sudo.get(() -> DiCore.getGlobalInjector().getInstance(IRichDialogManager.class)
              .getProjectDataModelFor(pmv).findRichDialog("richdialog.Hello"));
      assertEquals("start", rd.getRichDialogDescriptor(null).getStartMethods().iterator().next().getName());
      // the rich-dialog runtime looks the start method up among the dialog's start methods and runs its process on the
      // engine of the version
      assertTrue(rd.getStartMethods().contains(rd.getStartMethod(MethodSignature.parseMethodSignature("start(java.lang.String)"))));
      assertNotNull(pmv.getAdapter(IBpmEngine.class));
      assertEquals("19A0B0C0D0E0F901/19A0B0C0D0E0F903",
              ((IProcessStartAction) rd.getEventMappings().stream().filter(m -> m.getMappingString().startsWith("~.okButton@"))
                      .findFirst().orElseThrow().getAction()).getProcessStartGuidPath());
      // the process start opens the dialog: a redirect to the JNLP file that starts its client
      HttpResponse<Void> start = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(EngineUriResolver.instance().local()
              + "/richdialog/pro/richdialog/19A0B0C0D0E0F904/start.ivp")).build(), HttpResponse.BodyHandlers.discarding());
      assertEquals(302, start.statusCode());
      String jnlpPath = start.headers().firstValue("Location").orElseThrow();
      assertTrue(jnlpPath.matches("/rdjnlp/richdialog/richdialog/\\w+\\.jws\\.jnlp.*"));
      // the client's round trips, as RichApplicationLauncher makes them with the JNLP file's arguments: the first
      // loads the dialog's panel with the process data, a click on its button runs the event that ends the dialog
      HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
      String jnlp = client.send(HttpRequest.newBuilder(URI.create(EngineUriResolver.instance().local() + jnlpPath)).build(),
              HttpResponse.BodyHandlers.ofString()).body();
      Matcher init = Pattern.compile("init=(\\w+)").matcher(jnlp);
      assertTrue(init.find(), jnlp);
      URI rdUri = URI.create(EngineUriResolver.instance().local() + "/rd/richdialog/richdialog");
      HttpResponse<byte[]> load = client.send(HttpRequest.newBuilder(rdUri).header("ulc-user-parameters", "init=" + init.group(1))
              .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofByteArray());
      assertEquals(200, load.statusCode(), new String(load.body()));
      List<Object[]> panel = readRequests(load.body());
      Object button = panel.stream().filter(r -> Arrays.deepToString((Object[]) r[2]).contains("OK")).findFirst().orElseThrow()[0];
      Object field = panel.stream().filter(r -> "setValue".equals(r[1])).findFirst().orElseThrow()[0];
      ByteArrayOutputStream click = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(click))
      {
        // the text field's document listener reports each edit before the click
        out.writeObject(new ArrayList<>(List.<Object[]>of(new Object[] {field, "textChanged", new Object[0]}, new Object[] {button, "processEvent",
                new Object[] {"action", "actionPerformed", new Object[] {"OK", 0}}})));
      }
      HttpResponse<byte[]> clicked = client.send(HttpRequest.newBuilder(rdUri).header("ulc-session-id",
              load.headers().firstValue("ulc-session-id").orElseThrow()).POST(HttpRequest.BodyPublishers.ofByteArray(click.toByteArray()))
              .build(), HttpResponse.BodyHandlers.ofByteArray());
      List<Object[]> ended = readRequests(clicked.body());
      assertTrue(Arrays.deepToString(panel.toArray()).contains("setValue, [hello]"), Arrays.deepToString(panel.toArray()));
      assertTrue(Arrays.deepToString(ended.toArray()).contains("setValue, [hello ok]"));
      assertTrue(ended.stream().anyMatch(r -> "dispose".equals(r[1])));
    }
    finally
    {
      launcher.stop();
    }
  }

  @SuppressWarnings("unchecked")
  private static List<Object[]> readRequests(byte[] answer) throws Exception
  {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(answer)))
    {
      return (List<Object[]>) in.readObject();
    }
  }
}
