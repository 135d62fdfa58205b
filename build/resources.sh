#!/usr/bin/env bash
# Unpacks the AAR dependencies, links the resources with aapt into R and
# target/resources.ap_, and writes BuildConfig and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
GEN=$T/generated-sources/r
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$GEN/com/talvedor"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  classes=$T/classes
  case $name in monitor-*) classes=$T/test-classes ;; esac
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[^/]*\/>/<item type="id" name="\1"\/>/g' || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
  fi
  case $name in monitor-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$GEN/com/talvedor/BuildConfig.java" <<JAVA
package com.talvedor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvedor";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 128;
  public static final String VERSION_NAME = "128";
}
JAVA
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talvedor
PROPS
