#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the libraries' AARs, makes R with Debian's aapt,
# copies the sources that compile (src/main/java less leftout.txt) and builds the native stand-ins.
set -euo pipefail
T=target
AAPT=/usr/lib/android-sdk/build-tools/debian/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar/x

# 1. AARs: classes into target/classes (test-only AARs into target/test-classes), resources kept apart
unpack() { # aar dest-classes
  local d=$T/aar/x/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  return 0
}
for a in $T/aar/main/*.aar; do [ -f "$a" ] && unpack "$a" $T/classes; done
for a in $T/aar/test/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aar/main/$(basename "$a")" ] && unpack "$a" $T/test-classes
done
# Debian's aapt (v1) rejects some newer resource forms
find $T/aar/x -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's/(<attr )format="[^"]*" (name="android:[^"]*")/\1\2/g' \
  -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
find $T/aar/x -path '*/res/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +

# 2. R and the resource apk
S_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aar/x/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S_ARGS+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
EXTRA=$(IFS=:; echo "${PKGS[*]}")
$AAPT package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${S_ARGS[@]}" -A src/main/assets --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric reads the app's manifest and resources from this file
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dravelor.recorder.editor
EOF

# 3. the sources that compile: src/main/java less the files named in leftout.txt
rm -rf $T/src-main && cp -r src/main/java $T/src-main
if [ -f leftout.txt ]; then
  grep -v '^\s*\(#\|$\)' leftout.txt | while IFS= read -r f; do rm -f "$T/src-main/$f"; done
fi

# 4. native stand-ins (stubs/native/<lib>/*.c -> target/native/lib<lib>.so)
mkdir -p $T/native
JINC=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include
for d in stubs/native/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  gcc -shared -fPIC -O2 -I"$JINC" -I"$JINC/linux" -o $T/native/lib$n.so "$d"*.c
done
