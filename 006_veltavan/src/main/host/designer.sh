#!/bin/bash
# Starts the designer in its Eclipse host (assembled by pom.xml beside this script) on $DISPLAY (an X server or Xvfb).
# usage: designer.sh HOSTDIR WORKSPACE [more launcher arguments]   (HOSTDIR: <buildDir>/designer)
# The embedded engine's log: the console (-consoleLog), <workspace>/.metadata/.log and HOSTDIR/logs (its working folder).
H=$(cd "$1" && pwd); W=$(realpath -m "$2"); shift 2
cd "$H"
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Xmx2g --add-opens java.base/java.lang=ALL-UNNAMED \
  -Dosgi.install.area=file:$H/ -Dosgi.framework=file:$(ls $H/plugins/org.eclipse.osgi-*.jar) \
  -jar $(ls $H/plugins/org.eclipse.equinox.launcher-*.jar) -configuration file:$H/configuration -data "$W" \
  -consoleLog -application org.eclipse.ui.ide.workbench "$@"
