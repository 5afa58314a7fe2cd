#!/usr/bin/env bash
# Builds com.ez.common.ui and the stand-ins of com.ez.common.ui.stubs, then starts the Eclipse IDE
# workbench with both, from the pinned Eclipse 4.38 bundles of Maven Central. Closing the workbench
# ends the process. Without a display, it runs under Xvfb.
# The stand-in EnvironmentService reads the file named by EZ_ENVIRONMENTS_FILE (default
# stubs/environments.txt).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out="$root/ide/target"
mvn -B -q -f "$root/pom.xml" package -DskipTests
mvn -B -q -f "$root/ide/pom.xml" dependency:copy-dependencies -DoutputDirectory="$out/plugins" -DincludeScope=runtime
mvn -B -q -f "$root/ide/pom.xml" dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$out/tools"

# batik, xmlgraphics and the SAC API have no OSGi manifest: wrap them under the names Eclipse requires.
mkdir -p "$out/wrapped"
wrap() { # jar symbolic-name version
  printf '%s\n' "Bundle-SymbolicName: $2" "Bundle-Version: $3" \
    'Import-Package: org.apache.batik.*,org.apache.xmlgraphics.*,org.w3c.css.sac.*,*;resolution:=optional' \
    "Export-Package: *;version=\"$3\";-noimport:=true" > "$out/wrapped/$2.bnd"
  java -jar "$out/tools/biz.aQute.bnd-7.1.0.jar" wrap -f -p "$out/wrapped/$2.bnd" -o "$out/wrapped/$2.jar" "$out/plugins/$1"
}
for name in css util i18n constants; do wrap "batik-$name-1.19.jar" "org.apache.batik.$name" 1.19.0; done
wrap xmlgraphics-commons-2.11.jar org.apache.xmlgraphics 2.11.0
wrap xml-apis-ext-1.3.04.jar org.w3c.css.sac 1.3.0

bundles=""
for jar in "$out"/plugins/*.jar "$out"/wrapped/*.jar "$root"/com.ez.common.ui/target/com.ez.common.ui-*.jar "$root"/stubs/target/com.ez.common.ui.stubs-*.jar; do
  bsn=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  case "$bsn" in
    ""|org.eclipse.osgi|org.eclipse.equinox.launcher) continue;;
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) jar="$jar@2:start";;
    org.eclipse.core.runtime|com.ez.common.ui.stubs) jar="$jar@start";;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar"
done
mkdir -p "$out/configuration"
cat > "$out/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.checkConfiguration=true
osgi.clean=true
INI

display=()
[ -n "${DISPLAY:-}" ] || display=(xvfb-run -a)
exec "${display[@]}" java -Dcom.ez.environments.file="${EZ_ENVIRONMENTS_FILE:-$root/stubs/environments.txt}" \
  -Dosgi.framework="file:$out/plugins/org.eclipse.osgi-3.24.0.jar" \
  -cp "$out/plugins/org.eclipse.equinox.launcher-1.7.100.jar" org.eclipse.equinox.launcher.Main -configuration "$out/configuration" \
  -data "$out/workspace" -nosplash -consoleLog "$@"
