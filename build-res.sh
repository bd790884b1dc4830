#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars, makes R with Debian's aapt and
# packages the resources Robolectric reads; puts the AARs' classes on the class path.
set -euo pipefail
base=$1; target=$2; aars=$target/aars
ex=$target/aar-x
rm -rf "$ex"; mkdir -p "$ex"
res_args=(); pkgs=()
for aar in $(find "$aars" -name '*.aar' | sort); do
  scope=$(echo "${aar#$aars/}" | cut -d/ -f1)
  d=$ex/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  out=$target/classes; [[ $scope == test ]] && out=$target/test-classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$out"
  done
  [[ $scope == test ]] && continue
  if [[ -d $d/res ]]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [[ -s $d/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
