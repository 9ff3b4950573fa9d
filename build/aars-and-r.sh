#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path and makes R with Debian's aapt.
# Run by Maven in generate-sources (pom.xml), after copy-dependencies has put the aars in target/aars.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# unzip's warnings (exit 1) and "nothing matched" (exit 11) are not failures here.
unz() { unzip -qq -o "$@" || [ $? -eq 1 ] || [ $? -eq 11 ]; }
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    x="$T/aar-x/$scope/$(basename "$aar" .aar)"
    mkdir -p "$x"
    unz "$aar" -d "$x" -x 'lint.jar' 'jni/*'
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unz "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'; fi
    done
    if [ "$scope" = main ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # Debian's aapt (framework-res of API 29) reads neither <id name=..> nor android:lStar.
      find "$x/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' {} +
      res_args+=(-S "$x/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/app.apk" \
  ${extra:+--extra-packages "$extra"}
echo "android_resource_apk=$(cd "$T" && pwd)/app.apk" > "$T/test-classes/com/android/tools/test_config.properties"
