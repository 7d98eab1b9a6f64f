#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR in target/aar/. Puts each AAR's classes.jar
# into target/classes; aapt: R.java (app + each AAR package) -> target/generated-sources/r, res+assets -> target/resources.ap_
set -e
cd "$(dirname "$0")"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
RES=""; PKGS="com.melroto.addressselector:com.alnonor.pieviewlibrary"
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do   # no META-INF (kotlinc 1.7 chokes on newer .kotlin_module); exit 11 = none there
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(pkg "$d/AndroidManifest.xml")"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
# Robolectric 4.18.1 reads only these 3 keys (ignores android_merged_resources/_assets; assets come from the APK)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
EOT
