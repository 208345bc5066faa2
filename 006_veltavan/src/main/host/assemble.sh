#!/bin/bash
# Assembles the designer's Eclipse host in <root>/<buildDir>/designer (called by pom.xml beside this script, after the
# host's bundles were copied to plugins/ and Batik's plain jars to batik/):
#  1. wraps Batik into one bundle org.apache.batik.css (the e4 CSS engine needs it; Maven Central serves no bundle of it)
#  2. the designer bundle ch.veltavan.ivy.designer.ide as a folder: the build's classes (classes/ -> <buildDir>/classes),
#     the main pom's libraries (lib/, no Eclipse/OSGi jars: those come from plugins/), MANIFEST.MF and plugin.xml from
#     006_veltavan/src/main/resources/designer (plugin.xml gets the engine's extensions of 009's plugin.xml added)
#  3. configuration/config.ini (every bundle of plugins/ by reference)
# usage: assemble.sh ROOT BUILDDIR [offline=true]
set -e
ROOT=$(cd "$1" && pwd); BUILD=$2; H=$ROOT/$BUILD/designer; SRC=$ROOT/006_veltavan/src/main/resources/designer
[ "$3" = offline=true ] && OFF=-o
[ -d "$ROOT/$BUILD/classes" ] || { echo "no $ROOT/$BUILD/classes: build the main module first (mvn -DbuildDir=$BUILD package)"; exit 1; }

# 1. Batik
B=$H/build/batik; rm -rf $B; mkdir -p $B/META-INF; cp $H/batik/*.jar $B/
pk=$(for j in $B/*.jar; do unzip -Z1 $j '*.class' 2>/dev/null; done | sed -n 's#/[^/]*\.class$##p' | sort -u | tr / .)
{
  echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"; echo "Bundle-SymbolicName: org.apache.batik.css"
  echo "Bundle-Version: 1.19.0"; echo "Bundle-Name: Batik CSS (wrapped)"
  echo "Bundle-ClassPath: $(cd $B && ls *.jar | tr '\n' ',' | sed 's/,$//')"
  echo "Export-Package: $(for p in $pk; do case $p in org.w3c.css.sac*) echo "$p;version=\"1.3.0\"";; *) echo "$p;version=\"1.19.0\"";; esac; done | paste -sd,)"
} | awk '{ while (length($0) > 72) { print substr($0, 1, 72); $0 = " " substr($0, 73) } print }' > $B/META-INF/MANIFEST.MF
(cd $B && rm -f $H/plugins/org.apache.batik.css_1.19.0.jar && jar cfm $H/plugins/org.apache.batik.css_1.19.0.jar META-INF/MANIFEST.MF *.jar)

# plain jars that arrive with the host's bundles are no bundles (a bundle without a symbolic name breaks lookups by name)
for j in $H/plugins/*.jar; do unzip -p $j META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || rm $j; done

# 2. the designer bundle
D=$H/plugins/ch.veltavan.ivy.designer.ide_1.0.0
rm -rf $D; mkdir -p $D/META-INF $D/lib
ln -s $ROOT/$BUILD/classes $D/classes
mvn -B -q $OFF -f $ROOT/pom.xml dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=$D/lib -DexcludeArtifactIds=gson \
  -DexcludeGroupIds=org.eclipse.platform,org.eclipse.jdt,org.eclipse.emf,org.eclipse.lsp4j,org.osgi,org.apache.felix,xml-apis,org.openjfx
# exports its own packages (for the thin bundles below); the activators' packages don't start it lazily
ex=$(grep -v '^#' $SRC/bundles.tsv | cut -f2 | sed 's/\.[^.]*$//' | sort -u | paste -sd,)
sed "s/^Bundle-ActivationPolicy: lazy$/Bundle-ActivationPolicy: lazy;exclude:=\"$ex\"/" $SRC/MANIFEST.MF > $D/META-INF/MANIFEST.MF
# the libraries in the class path's order of the main pom (one jar may repeat classes of another: the first one wins)
mvn -B -q $OFF -f $ROOT/pom.xml dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=$H/build/lib-order.txt
{ echo "Bundle-ClassPath: classes/"
  for j in $(tr : '\n' < $H/build/lib-order.txt | xargs -n1 basename | grep '\.jar$'); do [ -f $D/lib/$j ] && echo " ,lib/$j"; done
  { (cd $D/classes && find . -name '*.class' | sed 's#^\./##; s#/[^/]*$##')
    sed -n 's#.*<run class="\(.*\)\.[^.]*"/>.*#\1#p' $SRC/standins/*/plugin.xml | tr . /; } | sort -u | grep / | tr / . |
    awk 'NR == 1 { print "Export-Package: " $0; next } { print " ," $0 }'
} >> $D/META-INF/MANIFEST.MF
# the other activators: one thin bundle each (bundles.tsv), classes from the designer bundle
grep -v '^#' $SRC/bundles.tsv | while IFS=$'\t' read n a; do
  rm -rf $H/plugins/${n}_1.0.0; mkdir -p $H/plugins/${n}_1.0.0/META-INF
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s;singleton:=true\nBundle-Version: 1.0.0\nBundle-Activator: %s\nRequire-Bundle: ch.veltavan.ivy.designer.ide;visibility:=reexport\n' $n $a > $H/plugins/${n}_1.0.0/META-INF/MANIFEST.MF
  # registrations that Eclipse reads per plug-in (preference initializers of the plug-in's own store): bundles/<name>/plugin.xml
  if [ -f $SRC/bundles/$n/plugin.xml ]; then cp $SRC/bundles/$n/plugin.xml $H/plugins/${n}_1.0.0/; fi
done
# the designer's icons (placeholders) in its bundle and in each thin bundle, where the code looks them up
for b in $D $(grep -v '^#' $SRC/bundles.tsv | cut -f1 | sed "s#^#$H/plugins/#; s#\$#_1.0.0#"); do cp -r $SRC/icons $b/; done
# stand-ins for Eclipse plug-ins that no registry serves (standins/<plug-in id>/plugin.xml: their project natures;
# the classes are stand-ins in stubs/, exported by the designer bundle above)
for s in $SRC/standins/*/; do
  n=$(basename $s); rm -rf $H/plugins/${n}_1.0.0; mkdir -p $H/plugins/${n}_1.0.0/META-INF; cp $s/plugin.xml $H/plugins/${n}_1.0.0/
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-Name: Stand-in for %s (project nature only)\nBundle-SymbolicName: %s;singleton:=true\nBundle-Version: 1.0.0\nRequire-Bundle: ch.veltavan.ivy.designer.ide,org.eclipse.core.resources\n' $n $n > $H/plugins/${n}_1.0.0/META-INF/MANIFEST.MF
done
# plugin.xml: the designer's registrations, then the engine's extensions (009's plugin.xml without its head)
{ sed '/<\/plugin>/,$d' $SRC/plugin.xml
  echo "  <!-- the engine's extensions: 009_veltavan/src/main/resources/plugin.xml -->"
  sed -n '/<plugin>/,/<\/plugin>/p' $ROOT/009_veltavan/src/main/resources/plugin.xml | sed '1d'
} > $D/plugin.xml

# 3. config.ini (the shared recipe's mkconfig.sh); the host's folder is also the embedded engine's installation root
#    (the engine's configuration beside config.ini, its webapps, its bundled search engine)
C=$H/configuration; mkdir -p $C
[ -n "$(ls -A $ROOT/engine/configuration 2>/dev/null)" ] && cp -n $ROOT/engine/configuration/* $C/   # an engine start leaves it empty
# the designer's SSL client uses its own trust store by default (configuration/truststore.jks, password changeit): an empty one
[ -f $C/truststore.jks ] || { keytool -genkeypair -alias empty -dname CN=empty -keyalg RSA -storetype JKS -keystore $C/truststore.jks \
  -storepass changeit -keypass changeit >/dev/null 2>&1 && keytool -delete -alias empty -keystore $C/truststore.jks -storepass changeit >/dev/null 2>&1; }
# the bundled search engine where the engine looks for it (it refuses to run as root: see the README for an external one)
rm -f $H/webapps $H/opensearch; ln -s $ROOT/engine/webapps $H/webapps; ln -s $ROOT/engine/opensearch $H/opensearch
list=""
for j in $H/plugins/*; do
  b=$(basename $j)
  case $b in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue;; esac
  s=""
  case $b in
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.dynamic.bundle-*) s="@2:start";;
    org.eclipse.core.runtime-*) s="@4:start";;
    ch.veltavan.ivy.designer.ide_*) s="@5";;   # its activator starts the designer's engine: not at -Dosgi.startLevel=4 (engine applications)
    ch.veltavan.ivy.extension_*|ch.veltavan.eclipse.util_*|ch.veltavan.ivy.configuration_*) s="@4:start";;   # the engine's extension loader, OSGi access and logging setup: before anything starts the engine
    ch.veltavan.ivy.designer.java.container_*) s="@6:start";;   # sets the projects' class path containers, which starts the first build: after the activators the builders call (6: the launcher's level)
    ch.veltavan.*) s="@5:start";;
  esac
  list="$list,reference:file:$j$s"
done
cat > $C/config.ini <<EOT
osgi.bundles=${list#,}
osgi.bundles.defaultStartLevel=4
osgi.framework.extensions=
eclipse.ignoreApp=false
osgi.checkConfiguration=true
osgi.clean=true
org.osgi.framework.bootdelegation=*
eclipse.pluginCustomization=$C/plugin_customization.ini
EOT
# the designer's perspective opens first
echo "org.eclipse.ui/defaultPerspectiveId=ch.veltavan.ivy.designer.process.ui.processPerspective" > $C/plugin_customization.ini
echo "designer host: $H ($(ls $H/plugins | wc -l) bundles)"
