#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class paths and makes R and the binary resources with aapt.
# $1: the build folder (target).
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar-x"
res=(-S "$root/src/main/res")
pkgs=org.litepal
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
for aar in "$out"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$out/aar-x/test.jar"
  unzip -q -o "$out/aar-x/test.jar" -d "$out/test-classes" -x 'META-INF/*'
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  "${assets[@]}" --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/midou.ap_"
