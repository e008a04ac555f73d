#!/bin/bash
# Makes R.java for the app and every library package, and the resource apk that Robolectric reads,
# from src/main/res (first, so it wins) merged with the exploded AARs' res.
# Usage: aapt.sh <basedir> <builddir>
set -e
base="$1"; build="$2"
apk="$build/res-apk/resources.ap_"
manifest="$base/src/main/AndroidManifest.xml"
framework=/usr/share/android-framework-res/framework-res.apk
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$manifest" "$build/aars" -newer "$apk" 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=(-S "$base/src/main/res")
pkgs=()
for dir in "$build"/aars/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$build/r-tmp"; mkdir -p "$build/r-tmp" "$build/res-apk" "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${args[@]}" "${assets[@]}" \
  -J "$build/r-tmp" ${extra:+--extra-packages "$extra"} -F "$apk"
(cd "$build/r-tmp" && find . -name R.java) | while read -r f; do
  dest="$build/generated-sources/r/$f"
  if ! cmp -s "$build/r-tmp/$f" "$dest"; then mkdir -p "$(dirname "$dest")"; cp "$build/r-tmp/$f" "$dest"; fi
done
