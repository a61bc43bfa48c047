#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs' classes onto the class paths, takes OpenCV's
# Java classes from Debian's jar, compiles the resources with aapt (R.java for the app and for each
# library package), builds the app's JNI libraries with cmake, and writes Robolectric's test config.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
testclasses=$target/test-classes
mkdir -p "$classes" "$testclasses" "$target/aar" "$target/generated-sources/r" "$target/assets"

unpack() { # aar file, class folder, optional include pattern for its classes
    local dir=$target/aar/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: nothing matched, as in an AAR whose classes.jar holds only META-INF
            [ ! -f "$jar" ] || unzip -qqo "$jar" -d "$2" ${3:+"$3"} -x 'META-INF/*' || [ $? -eq 11 ]
        done
    fi
    return 0
}
for aar in "$target"/aars/main/*.aar; do
    case $aar in
        *quickbirdstudios.opencv.aar) unpack "$aar" "$classes" 'org/opencv/android/*' ;;
        *) unpack "$aar" "$classes" ;;
    esac
done
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$testclasses"; done
if [ ! -d "$classes/org/opencv/core" ]; then
    unzip -qo /usr/share/java/opencv4/opencv-460.jar 'org/opencv/core/*' 'org/opencv/imgproc/*' \
        'org/opencv/imgcodecs/*' 'org/opencv/utils/*' -d "$classes"
fi

# One aapt run over the app's resources and every AAR's.
# design's own MaterialButton styleable is renamed, so that R.styleable.MaterialButton is the app's alone and
# its first attribute is drawFrame, which android.support.v7.widget.MaterialButton reads at index 0.
sed -i 's/declare-styleable name="MaterialButton"/declare-styleable name="DesignMaterialButton"/' \
    "$target/aar/com.android.support.design/res/values/values.xml"
res_args=() packages=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

# The app's native libraries, beside a link to Debian's OpenCV library under the name OpenCVLoader loads.
cmake -S "$base/src/main/cpp" -B "$target/cmake" -DOUTPUT_DIR="$target/native" > /dev/null
cmake --build "$target/cmake" > /dev/null
ln -sf /usr/lib/jni/libopencv_java460.so "$target/native/libopencv_java4.so"

mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.solvetor
PROPS
