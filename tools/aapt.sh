#!/bin/bash
# Run by exec-maven-plugin at generate-sources, after copy-dependencies has put every AAR in target/aar/:
# unzips each AAR's classes into target/classes, then runs aapt once over src/main/res and every AAR's
# res/, writing R.java for the app and each AAR package and target/resources.ap_ for Robolectric.
set -euo pipefail
shopt -s nullglob
out=target/classes; gen=target/generated-sources/r
mkdir -p "$out" "$gen"
res=(-S src/main/res); pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$jar" -d "$out"; done
  if [ -d "$d"/res ]; then res+=(-S "$d"/res); fi
  if [ -s "$d"/R.txt ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} -J "$gen" -F target/resources.ap_
