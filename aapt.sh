#!/bin/bash
# Build step (Maven's generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class paths, and links the app's and the AARs'
# resources with Debian's aapt into R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/x
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
res=()
packages=()
for scope in main test; do
    classes=$T/classes
    [ $scope = test ] && classes=$T/test-classes
    for aar in $T/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar/x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d $classes; fi
        done
        [ $scope = main ] || continue
        if [ -d "$d/res" ]; then
            # aapt 10 wants ids declared in the long form.
            find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
            res+=(-S "$d/res")
        fi
        if [ -s "$d/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
# copy-dependencies never removes a file: drop the copies, so no old version stays behind.
rm -rf $T/aar/main $T/aar/test
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -0 db \
    -J $T/generated-sources/r --extra-packages "$extra" \
    -F $T/resources.ap_
