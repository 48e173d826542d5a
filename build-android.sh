#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by maven-antrun-plugin in generate-sources):
# unpacks the AARs that copy-dependencies put under target/aars, puts their classes on the class paths,
# runs Debian's aapt to make R (for the app and every AAR package) and the resource APK that
# Robolectric's binary resource mode reads, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # unpack <aar folder> <classes folder>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aars/x/$(basename "$aar" .aar)
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

res_args=() packages=()
for aar in $T/aars/main/*.aar; do
    dir=$T/aars/x/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

APK=$T/resources.ap_
if [ ! -f $APK ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $APK | head -1)" ]; then
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
        -S src/main/res "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J $T/generated-sources/r -F $APK
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$APK
android_custom_package=m.sevenheart
EOF
