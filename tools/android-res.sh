#!/usr/bin/env bash
# Prepares Android library (AAR) content for a plain-Maven build; run by maven-antrun-plugin
# in the generate-sources phase.
#   usage: android-res.sh <basedir> <build-dir> <app-package>
# Inputs : <build-dir>/aars/main/*.aar, <build-dir>/aars/test/*.aar (maven-dependency-plugin copy-dependencies)
#          <basedir>/src/main/{AndroidManifest.xml,res,assets}, <basedir>/stubs/assets
# Outputs: AAR classes (classes.jar + libs/*.jar) unpacked into <build-dir>/classes (test AARs: test-classes)
#          R.java for the app and every library package -> <build-dir>/generated-sources/r
#          <build-dir>/resources.ap_ (resources.arsc + compiled res + binary manifest + assets)
#          <build-dir>/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd); APP_PKG=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: need Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

extract() { # <zip> <dest-dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

EXPLODED=$OUT/aar
rm -rf "$EXPLODED"
for scope in main test; do
  classes_dir=$OUT/classes; [ $scope = test ] && classes_dir=$OUT/test-classes
  for aar in "$OUT/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$EXPLODED/$scope/$(basename "$aar" .aar)
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && extract "$j" "$classes_dir"
    done
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

args=(package -f -m --auto-add-overlay
      -M "$BASE/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK_RES"
      -J "$OUT/generated-sources/r"
      -F "$OUT/resources.ap_"
      -S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
[ -d "$BASE/stubs/assets" ] && args+=(-A "$BASE/stubs/assets")   # the stand-ins' own assets
pkgs=()
for d in "$EXPLODED"/main/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*\bpackage="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
"$AAPT" "${args[@]}"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
