#!/usr/bin/env bash
# Stand-in host (device): runs the app under Robolectric (stubs/start/.../AppConsole) for a person at a terminal.
# usage: bash stubs/start.sh [--no-build] [--channel X] [--meta Name=value ...]
# --channel/--meta: this run gets another build's manifest meta-data (a changed manifest compiled by aapt into
# target/console/, named by a copy of test_config.properties that comes first on the class path).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target B=1 M=() CP=
while [ $# -gt 0 ]; do
  case $1 in
    --no-build) B= ;;
    --channel) M+=("CHANNEL=$2"); shift ;;
    --meta) M+=("$2"); shift ;;
    *) sed -n 3p "$0" >&2; exit 2 ;;
  esac; shift
done
[ -z "$B" ] || mvn -B -q -ntp -DskipTests test-compile < /dev/null
[ target/cp.txt -nt pom.xml ] || mvn -B -q -ntp dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test < /dev/null
if [ ${#M[@]} -gt 0 ]; then
  C=$T/console X=$T/console/AndroidManifest.xml P=$T/console-config/com/android/tools
  mkdir -p "$C" "$P"; cp src/main/AndroidManifest.xml "$X"
  for m in "${M[@]}"; do n=${m%%=*}
    grep -q "android:name=\"$n\"" "$X" || sed -i "s#</application>#<meta-data android:name=\"$n\" android:value=\"\"/></application>#" "$X"
    sed -i "/android:name=\"$n\"/s#android:value=\"[^\"]*\"#android:value=\"${m#*=}\"#" "$X"
  done
  S=(-S src/main/res)  # as build/android-res.sh has them, so the resource ids stay the same
  for d in "$T"/aar/x/compile/*/res; do [ -z "$(ls -A "$d")" ] || S+=(-S "$d"); done
  aapt package -f --auto-add-overlay --no-version-vectors -M "$X" "${S[@]}" -F "$C/resources.ap_" \
    -I "${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
  sed -e "s#^android_merged_manifest=.*#android_merged_manifest=$X#" -e "s#^android_resource_apk=.*#android_resource_apk=$C/resources.ap_#" \
    target/test-classes/com/android/tools/test_config.properties > "$P/test_config.properties"
  CP=$T/console-config:
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" \
  -cp "${CP}target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore com.learn.sxzjpx.stub.AppConsole
