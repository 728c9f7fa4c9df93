#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has put the AARs
# into target/aars/{main,test}. Maven puts no AAR on a class path, so this unpacks each one, puts its
# classes.jar and libs/*.jar on the class path (target/classes for the app's AARs, target/test-aar-classes
# for those only the tests bring), and compiles the app's and the AARs' resources with aapt into
# R.java (target/generated-sources/r) and the resource APK that Robolectric loads (target/resources.ap_).
set -euo pipefail
t=target
mkdir -p $t/aar
res=() packages=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-aar-classes
    mkdir -p "$classes"
    for aar in "$t"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$classes"
            done
        elif [ $scope = test ]; then
            continue
        fi
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r \
    -F $t/resources.ap_
