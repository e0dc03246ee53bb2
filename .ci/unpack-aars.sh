#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied into target/, makes R and the
# resource apk with Debian's aapt, and writes the test config that points Robolectric at them.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aars"

res_dirs=()
packages=()
unpack() { # $1 = folder of AARs, $2 = folder of classes
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aars/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        if [ "$2" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res_dirs+=("$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$t/aar-files" "$t/classes"
unpack "$t/test-aar-files" "$t/test-classes"

args=()
while IFS= read -r r; do args+=(-S "$r"); done < <(printf '%s\n' "${res_dirs[@]}" | sort)
extra=$(printf '%s\n' "${packages[@]}" com.helpshift | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${args[@]}" "${assets[@]}" -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS
