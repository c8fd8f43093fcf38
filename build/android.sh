#!/bin/bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. copies src/main/java and stubs/ into target/src, leaving out what excluded-sources.txt names;
#  2. puts each unpacked AAR's classes.jar into target/classes (test-only AARs into target/test-libs);
#  3. compiles src/main/res with the AARs' res/ into target/resources.ap_ and the R classes, with
#     Debian's aapt, after three text fixes aapt 1 needs on modern library resources;
#  4. writes the test_config.properties through which Robolectric finds that resource table.
set -euo pipefail
shopt -s nullglob
app_package=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aar=$target/aar

# 1. sources
rm -rf "$target/src" "$target/kotlin-classes"
mkdir -p "$target/src"
for root in src/main/java stubs; do
  [ -d "$base/$root" ] && cp -a "$base/$root/." "$target/src/"
done
for root in src/main/java stubs; do
  grep -v '^\s*\(#\|$\)' "$base/excluded-sources.txt" | sed -n "s|^$root/||p" | while read -r path; do
    rm -rf "${target:?}/src/$path"
  done
done

# 2. library classes
for file in "$aar"/*.aar "$aar"/test/*.aar; do
  dir=${file%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; }
done
mkdir -p "$target/classes" "$target/test-classes" "$target/test-libs"
for dir in "$aar"/*/ "$aar"/test/*/; do
  [ -f "$dir/classes.jar" ] || continue
  case "$dir" in "$aar"/test/*) out=$target/test-libs ;; *) out=$target/classes ;; esac
  stamp=$out/.aar-$(basename "$dir")
  if [ ! -f "$stamp" ] || [ "$dir/classes.jar" -nt "$stamp" ]; then
    unzip -qqo "$dir/classes.jar" -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"; done
    touch "$stamp"
  fi
done

# 3. resources
res_args=()
packages=()
rm -rf "$target/aar-res"
for dir in "$aar"/*/; do
  name=$(basename "$dir")
  [ "$name" = test ] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] || continue
  out=$target/aar-res/$name/res
  mkdir -p "$out"
  cp -r "$dir/res/." "$out/"
  find "$out" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  find "$out" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
  res_args+=(-S "$out")
done
extra=$(printf '%s\n' "$app_package" com.elvino.transfer com.player.ui \
  com.dorverel.transfer.feature.player.base com.dorverel.transfer.feature.feedback \
  com.dorverel.transfer.feature.translate skin.support "${packages[@]}" | sort -u | grep -vx "$app_package" | paste -sd:)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 4. Robolectric's view of the app
mkdir -p "$target/test-libs/com/android/tools"
cat > "$target/test-libs/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
