package ch.veltavan.ivy.designer.casemap.ui.internal.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Scripts that the case map editor runs in its browser. */
class CaseMapUiJavaScriptApiTest
{
  @Test
  void projectNameWithQuoteStaysOneStringLiteral()
  {
    var js = CaseMapUiJavaScriptApi.setProjectName("my\"project");
    assertTrue(js.contains("window.casemapui.setProjectName(\n\"my\\\"project\");"), js);
  }
}
