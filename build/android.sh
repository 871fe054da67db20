#!/usr/bin/env bash
# Android's build steps that Maven lacks: unpacks each AAR's classes onto the class path and makes
# the app's and the libraries' R classes and one resource package in a single aapt run.
set -euo pipefail
cd "$1"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar-x target/generated-sources/r
mkdir -p target/classes target/test-classes target/generated-sources/r target/test-classes/com/android/tools
res=() pkgs=()
for scope in main test; do
  out=target/classes; [ "$scope" = test ] && out=target/test-classes
  for aar in target/aar/"$scope"/*/*.aar; do
    [ "$scope" = test ] && [ -d "target/aar/main/$(basename "$(dirname "$aar")")" ] && continue
    x=target/aar-x/$scope/$(basename "$aar" .aar)
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # Debian's aapt (v1) wants ids as items and lacks attributes newer than its framework.
      find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      res+=(-S "$x/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$fw" -J target/generated-sources/r -F target/app-resources.ap_ --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/app-resources.ap_
android_custom_package=ru.galritro.calctaxi
PROPS
