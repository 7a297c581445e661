#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar (classes into target/classes, the rest
# beside them) and runs aapt once over the app's and the AARs' resources: R for the app and each
# AAR package, and the resources apk that Robolectric reads.
# Usage: resources.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=(cn.mr.aiwaiqin com.syrovia.printer com.syrovia.common)
while IFS= read -r aar; do
  dir=$unpacked/${aar#"$target/aar/"}
  dir=${dir%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$target/aar" -name '*.aar' | sort)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --custom-package cn.mr.venus --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
