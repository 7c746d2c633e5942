#!/usr/bin/env bash
# Prepares the app for a plain Maven + Robolectric build (called by maven-antrun-plugin in
# generate-sources, after maven-dependency-plugin copied the AAR dependencies):
#  1. expands classes.jar of every AAR: compile-scope AARs into target/classes, test-only AARs
#     (androidx.test:monitor, espresso-idling-resource from Robolectric) into target/test-classes;
#  2. runs Debian's aapt once over the app's res/ plus the res/ of every compile-scope AAR,
#     writing R.java for the app, for each library package and for com.pelrenia.uimodule
#     (--extra-packages) and the binary resource package (.ap_, with src/main/assets) that
#     Robolectric loads.
# Needs only bash, the JDK's jar tool and aapt.
# usage: android-prep.sh AAR_DIR CLASSES_DIR TEST_CLASSES_DIR GEN_DIR RES_APK MANIFEST RES_DIR FRAMEWORK_APK
set -euo pipefail
mkdir -p "$1/all" "$1/main"; aar_dir=$(cd "$1" && pwd); classes=$2; test_classes=$3; gen=$4; apk=$5; manifest=$6; res=$7; fw=$8
mkdir -p "$classes" "$test_classes" "$gen" "$(dirname "$apk")"
lib_res=(); pkgs=(com.pelrenia.uimodule)
shopt -s nullglob
for a in "$aar_dir"/all/*.aar; do
  n=$(basename "$a" .aar); x="$aar_dir/x/$n"
  rm -rf "$x"; mkdir -p "$x"; (cd "$x" && jar xf "$a")
  if [ -f "$aar_dir/main/$n.aar" ]; then dest=$classes; main=1; else dest=$test_classes; main=0; fi
  if [ -f "$x/classes.jar" ]; then (cd "$dest" && jar xf "$x/classes.jar"); fi
  if [ "$main" = 1 ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    lib_res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)")
  fi
done
assets=(); if [ -d "$(dirname "$res")/assets" ]; then assets=(-A "$(dirname "$res")/assets"); fi
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "${lib_res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$fw" -J "$gen" -F "$apk"
# aapt also writes the app's Manifest class, which the project holds as a source file of its own
rm -f "$gen/com/pelrenia/originalitytreasure/Manifest.java"
