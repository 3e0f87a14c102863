#!/usr/bin/env bash
# Does for the Android parts what an Android build would: puts each unpacked AAR's classes on the
# class path (target/classes) and runs Debian's aapt over the app's res/ and every AAR's res/,
# giving the R classes, the resource apk and Robolectric's test_config.properties.
# Usage: build/android-res.sh BUILD_DIR (run from the project's top folder)
set -euo pipefail
top=$(pwd)
target=${1:-$top/target}
aars=$target/aar
classes=$target/classes
rdir=$target/generated-sources/r
mkdir -p "$classes" "$rdir"

stamp=$target/aar-classes.stamp
if [ ! -f "$stamp" ]; then
  for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  done
  for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  touch "$stamp"
fi

res_args=(-S "$top/src/main/res")
packages=com.evsavel.adslibrary
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$rdir" -F "$target/resources.ap_"

# The app's own R is given in src/main/java with its ids pinned by res/values/public.xml.
rm -f "$rdir/obredor/com/g3res/R.java"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=obredor.com.g3res
PROPS
