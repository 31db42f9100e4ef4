#!/bin/sh
# Runs the start: a headless Eclipse (Debian's Equinox launcher) with the built bundles, on the workspace
# folder given first; further arguments are class names for the application class loader.
# Usage: ./run.sh <workspace folder> [class name ...]   (after the README's build command)
set -e
here=$(cd "$(dirname "$0")" && pwd)
ws=$(cd "$1" && pwd); shift
m2=${MAVEN_REPO:-$HOME/.m2/repository}
cfg=$(mktemp -d)
mkdir "$cfg/configuration"
ln -s "$here/target-platform/bundles" "$cfg/plugins"
list=""
for jar in "$here"/target-platform/bundles/*.jar "$m2"/org/osgi/org.osgi.service.*/*/*.jar "$m2"/org/osgi/org.osgi.util.*/*/*.jar \
           "$m2"/org/apache/felix/org.apache.felix.scr/2.2.6/*.jar "$here"/stubs/target/*.jar "$here"/oracle.eclipse.tools.webtier.javawebapp/target/*.jar; do
    case "$(basename "$jar")" in
        org.eclipse.osgi_*|org.eclipse.equinox.launcher_*|*-sources.jar) continue ;;
        org.eclipse.jem.*|org.eclipse.wst.common.emf*|org.eclipse.wst.common.frameworks_*|org.eclipse.wst.common.environment_*|org.eclipse.wst.validation_*) continue ;;
        org.apache.felix.scr*) jar="$jar@2:start" ;;
        org.eclipse.core.runtime_*|org.eclipse.equinox.common_*) jar="$jar@4:start" ;;
    esac
    list="$list${list:+,}reference:file:$jar"
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.ignoreApp=false\n' "$list" > "$cfg/configuration/config.ini"
java -jar "$here"/target-platform/bundles/org.eclipse.equinox.launcher_*.jar -install "$cfg" -configuration "$cfg/configuration" \
     -application javawebapp.stubs.start -data "$ws" -consoleLog -noSplash "$@"
status=$?
rm -rf "$cfg"
exit $status
