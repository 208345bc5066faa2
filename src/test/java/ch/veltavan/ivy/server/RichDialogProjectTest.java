package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.security.exec.Sudo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rich dialog of the project richdialog (its folder in src_rd) is found as a dialog of the view technology ULC. */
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
      IUserDialog dialog = Sudo.get(() -> {
        IProcessModelVersion pmv = IApplicationRepository.instance().findByName("richdialog").orElseThrow()
                .getProcessModelVersions().findAny().orElseThrow();
        return IUserDialogManager.instance().getProjectDataModelFor(pmv).findUserDialog("richdialog.Hello");
      });
      assertEquals("ULC", dialog.getViewTechnologyId());
    }
    finally
    {
      launcher.stop();
    }
  }
}
