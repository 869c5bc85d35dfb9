#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies, makes R and the resource package with aapt,
# and points Robolectric at them. Run by Maven in generate-sources; needs aapt, android-framework-res, unzip.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for f in $T/aars/*.aar $T/aars/*.apklib; do
  [ -e "$f" ] || continue
  d=$T/aar/$(basename "${f%.*}")
  unzip -qo "$f" -d "$d"
  case "$(basename "$f")" in androidx.test*) out=$T/test-aar-classes ;; *) out=$T/classes ;; esac
  # an apklib's sources are compiled instead, and its libs/ holds an old support-v4
  [ "${f%.apklib}" = "$f" ] && for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -e "$j" ]; then unzip -qo "$j" -d "$out" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ "$out" = $T/classes ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# of the viewpagerindicator apklib the app uses CirclePageIndicator alone (IcsLinearLayout no longer compiles on SDK 35)
v=$T/aar/com.viewpagerindicator.library-2.4.1/src/com/viewpagerindicator
rm -rf $T/aar/library-src; mkdir -p $T/aar/library-src/com/viewpagerindicator
cp $v/CirclePageIndicator.java $v/PageIndicator.java $T/aar/library-src/com/viewpagerindicator/
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.jaldavan.wybz
PROPS
