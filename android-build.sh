#!/usr/bin/env bash
# Build helper that Maven runs in generate-sources: puts the classes of the AARs that
# copy-dependencies left in target/aar on the class path, makes R and the resource apk with
# Debian's aapt, and tells Robolectric where they are.
set -eu
t=$PWD/target
rm -rf "$t/aar-x" "$t/gen-r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/gen-r"
res=() packages=()
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case $d in */monitor-*|*/espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
# aapt v1 reads no <id name=".."/> shorthand, and its API 29 framework has no android:lStar.
sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#' -e '/<attr name="android:lStar"\/>/d' \
    "$t"/aar-x/*/res/values/values.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen-r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
# core reads ColorStateListItem_android_lStar: it gets the index of core's own lStar attribute.
find "$t/gen-r" -name R.java -exec sed -i \
    's/\(public static int ColorStateListItem_\)\(lStar = [0-9]*;\)/&\n        \1android_\2/' {} +
javac -nowarn -d "$t/classes" $(find "$t/gen-r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belvivo.languagecodelist
EOF
