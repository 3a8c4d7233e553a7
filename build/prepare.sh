#!/bin/bash
# Build step run by pom.xml (generate-sources): puts the unpacked AARs' classes on the class path,
# mends the few library resource lines that Debian's aapt (API 29, aapt v1) cannot read, and runs
# aapt to make R (app and libraries) and the resource package that Robolectric reads.
set -e
FRAMEWORK="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/classes/com/android/tools
RES_ARGS=()
PKGS=()
for a in $T/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "$OLDPWD/$d/classes.jar")
  if [ -d "$d/res" ]; then
    # android:lStar (API 31) is unknown to the API 29 framework aapt knows
    grep -rl 'android:lStar' "$d/res" | xargs -r sed -i '/android:lStar/d'
    # aapt v1 knows <item type="id">, not the short <id> tag
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|'
    # Material's time picker layouts need constraintlayout, which is left out
    rm -f "$d"/res/layout*/material_time*.xml "$d"/res/layout*/material_clock*.xml \
          "$d"/res/layout*/material_textinput_timepicker.xml "$d"/res/layout*/material_timepicker*.xml \
          "$d"/res/layout*/material_radial_view_group.xml "$d"/res/layout*/material_chip_input_combo.xml
    RES_ARGS+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" -F $T/app.apk
# core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar: point it at the app lStar
grep -rl 'int ColorStateListItem_lStar = ' $T/generated-sources/r | xargs -r sed -i \
  's/\(int ColorStateListItem_lStar = \([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar = \2;/'
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.smartsell.sale
EOF
