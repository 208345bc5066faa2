/*
 * Sets one info on a PanelDisplayInfo and adds another to the map that getInfos returned. It then
 * passes that map back with setInfos and checks that both entries remain.
 */
package ch.veltavan.ivy.richdialog.exec.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PanelDisplayInfoTest
{
  @Test
  void editedMapFromGetInfosPassedBackKeepsItsEntries()
  {
    PanelDisplayInfo info = new PanelDisplayInfo();
    info.setInfo("color", "red");
    Map<String, String> infos = info.getInfos();
    infos.put("size", "large");

    info.setInfos(infos);

    assertEquals(Map.of("color", "red", "size", "large"), info.getInfos());
  }
}
