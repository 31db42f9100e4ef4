#!/bin/sh
# Prepares target-platform/bundles from Debian's Eclipse packages (see README.md for the apt line).
set -e
cd "$(dirname "$0")"
rm -rf bundles && mkdir bundles
for jar in /usr/lib/eclipse/plugins/*.jar /usr/share/java/xml-resolver.jar /usr/share/java/icu4j.jar /usr/share/java/hamcrest.jar; do
    case "$(basename "$jar")" in org.eclipse.jdt.debug_*) continue ;; esac
    ln -s "$jar" bundles/
done
# xerces carries org.w3c.dom, which the JDK already has: ECJ refuses a package seen from two modules.
cp /usr/share/java/xercesImpl.jar bundles/xercesImpl.jar
zip -qd bundles/xercesImpl.jar 'org/w3c/*'
# Debian's jdt.debug has its classes at the root but names jdimodel.jar as its class path.
debug=$(ls /usr/lib/eclipse/plugins/org.eclipse.jdt.debug_*.jar)
tmp=$(mktemp -d)
(cd "$tmp" && unzip -q "$debug" META-INF/MANIFEST.MF && sed -i 's/^Bundle-ClassPath: jdimodel.jar/Bundle-ClassPath: ./' META-INF/MANIFEST.MF)
cp "$debug" bundles/ && (cd "$tmp" && zip -q "$OLDPWD/bundles/$(basename "$debug")" META-INF/MANIFEST.MF)
rm -rf "$tmp"
