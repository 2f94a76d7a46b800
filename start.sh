#!/usr/bin/env bash
# Builds the plug-in and runs it in an Eclipse IDE workbench assembled from the bundles Maven Central serves.
set -e
cd "$(dirname "$0")"
mvn -q -P ide package dependency:copy-dependencies -DskipTests -DincludeScope=runtime -DoutputDirectory=target/ide
cd target
rm -rf eclipse && mkdir -p eclipse/bundles eclipse/batik eclipse/configuration
b=$PWD/eclipse/bundles
cp org.sytenia.portscanner-1.0.0.jar "$b"

# Folds manifest lines to 72 bytes, each continuation starting with one space.
fold72() { awk '{ while (length($0) > 72) { print substr($0, 1, 72); $0 = " " substr($0, 73) } print }'; }

# Jars with a Bundle-SymbolicName are bundles; batik and its helpers are merged into one below.
for j in ide/*.jar; do
	case $j in
	*/org.eclipse.osgi-*) ;;
	*/batik-*|*/xml-apis-ext-*|*/xmlgraphics-commons-*) unzip -qo "$j" -d eclipse/batik -x META-INF/MANIFEST.MF ;;
	*) unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' && cp "$j" "$b" ;;
	esac
done

exports=$(cd eclipse/batik && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / . | sed 's/$/;version="1.17.0"/' | paste -sd,)
printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\nExport-Package: %s\nDynamicImport-Package: *\n' "$exports" | fold72 > eclipse/batik.mf
jar cfm "$b/org.apache.batik.css-1.17.0.jar" eclipse/batik.mf -C eclipse/batik .

# jxpath's imports that no bundle here serves become optional.
unzip -p "$b"/commons-jxpath-1.3.jar META-INF/MANIFEST.MF | tr -d '\r' | sed ':a;N;$!ba;s/\n //g' | grep '^Import-Package' |
	sed -E 's/(javax\.servlet[.a-z]*|org\.apache\.commons\.beanutils|org\.jdom[.a-z]*)(,|$)/\1;resolution:=optional\2/g' | fold72 > eclipse/jxpath.mf
jar ufm "$b"/commons-jxpath-1.3.jar eclipse/jxpath.mf

bundles=
for j in "$b"/*.jar; do
	case ${j##*/} in
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) j=$j@2:start ;;
	org.eclipse.core.runtime-*) j=$j@start ;;
	esac
	bundles=$bundles${bundles:+,}reference:file:$j
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "$bundles" > eclipse/configuration/config.ini

run=(java -jar ide/org.eclipse.osgi-3.20.0.jar -configuration "$PWD/eclipse/configuration" -data "$PWD/workspace" -consoleLog -clean)
if [ -n "$DISPLAY" ]; then "${run[@]}"; else xvfb-run -a -s "-screen 0 1280x900x24" "${run[@]}"; fi
