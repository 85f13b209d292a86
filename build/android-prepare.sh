#!/usr/bin/env bash
# Android build steps that Maven cannot do by itself. Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin:build-classpath has written
#   target/aars-main.txt   compile-scope AARs, ':'-separated, in Maven's class-path order
#   target/aars-test.txt   test-scope AARs (androidx.test:monitor, espresso-idling-resource)
# It
#   1. unzips each AAR to target/aar/{main,test}/NN-<file name>/;
#   2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#      target/test-classes (test AARs), so javac and surefire see them with no extra
#      class-path configuration;
#   3. runs aapt (v1) over the app's res/ plus every AAR's res/, producing
#      target/resources.ap_ and target/generated-sources/r/**/R.java for the app package,
#      for every AAR package and for $EXTRA_PACKAGES (default: unnamed);
#   4. writes target/test-classes/com/android/tools/test_config.properties so Robolectric
#      loads the manifest and the aapt-built binary resources.
# Needs: bash, aapt, /usr/share/android-framework-res/framework-res.apk
#        (apt-get install -y aapt android-framework-res), unzip or the JDK's jar.
# Usage: android-prepare.sh <basedir> <build dir>
set -euo pipefail

BASEDIR=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASEDIR/target}
mkdir -p "$TARGET"; TARGET=$(cd "$TARGET" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
RES_APK=$TARGET/resources.ap_
EXTRA_PACKAGES=${EXTRA_PACKAGES:-unnamed}   # ':'-separated R packages beyond the AARs' own

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # <zip> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# 1. + 2. unzip the AARs (kept in Maven's order), their jars into the output folders
main_aars=(); test_aars=()
for scope in main test; do
  out=$TARGET/classes; [ $scope = test ] && out=$TARGET/test-classes
  list=$TARGET/aars-$scope.txt
  [ -f "$list" ] || { echo "$list missing (maven-dependency-plugin build-classpath)" >&2; exit 1; }
  rm -rf "$TARGET/aar/$scope"
  i=0
  IFS=: read -r -a files <<< "$(tr -d '\n' < "$list")"
  for f in "${files[@]}"; do
    [ -n "$f" ] || continue
    i=$((i + 1)); d=$TARGET/aar/$scope/$(printf '%02d' $i)-$(basename "$f" .aar)
    unzip_to "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$out"; done
    rm -f "$out/META-INF/MANIFEST.MF"
    if [ $scope = main ]; then main_aars+=("$d"); else test_aars+=("$d"); fi
  done
done

# 3. aapt: app res first (the first -S wins), then each AAR in Maven's order
res_args=(-S "$APP_RES")
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args+=(-A "$APP_ASSETS")
packages=()
for d in "${main_aars[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && asset_args+=(-A "$d/assets")
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  # a library needs its own R when it has resources or refers to some (non-empty R.txt)
  if [ -n "$pkg" ] && { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; }; then packages+=("$pkg"); fi
done
IFS=: read -r -a extra <<< "$EXTRA_PACKAGES"
packages+=("${extra[@]}")
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" --extra-packages "$extra_packages" \
  -F "$RES_APK"
{ set +x; } 2>/dev/null

# 4. Robolectric: binary resources from the aapt-built apk
ROBO_ASSETS=$APP_ASSETS
[ -d "$ROBO_ASSETS" ] || { ROBO_ASSETS=$TARGET/empty-assets; mkdir -p "$ROBO_ASSETS"; }
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ROBO_ASSETS
android_resource_apk=$RES_APK
android_custom_package=$(manifest_package "$MANIFEST")
PROPS
echo "android-prepare: ${#main_aars[@]} AARs (+${#test_aars[@]} test), $(( ${#res_args[@]} / 2 )) res dirs, R packages: $(manifest_package "$MANIFEST"):$extra_packages"
