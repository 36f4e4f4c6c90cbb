#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the
# AARs that dependency:copy-dependencies left in target/aar, puts their classes into
# target/android-classes, compiles the app's resources together with theirs through Debian's aapt,
# compiles the R classes there too, and tells Robolectric where the resource apk, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")"
out=target
classes=$out/android-classes
rm -rf "$classes"
res=(-S src/main/res)
packages=studio.cyrono.framework666
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
# aapt refuses a format on attributes that the framework already declares.
sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$out"/aar/constraintlayout-2*/res/values/values.xml
rm -rf "$out/r" && mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" \
    --custom-package com.dorteria --extra-packages "$packages" -F "$out/resources.ap_"
javac -nowarn -d "$classes" $(find "$out/r" -name R.java)
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dorteria
PROPERTIES
