#!/usr/bin/env bash
# Maven generate-sources step (exec-maven-plugin), run after maven-dependency-plugin has written the
# resolved AAR files, in resolution order, to target/aar/main.path (compile scope) and
# target/aar/test.path (test scope only, e.g. androidx.test:monitor brought by Robolectric).
#  1. explodes every AAR once into target/aar/<groupId>.<artifactId>/ (its classes.jar and libs/*.jar
#     are unpacked into .../classes/)
#  2. copies those classes into target/classes (compile-scope AARs) or target/test-classes (test-only
#     AARs): both directories are on javac's and surefire's class path, which an AAR never is
#  3. runs aapt once over src/main/res + every AAR's res/: R.java for the app and for every library
#     package (--extra-packages), and target/resources.ap_, the compiled resources Robolectric loads
# Usage: android-resources.sh <basedir> <build dir> <classes dir> <test-classes dir> <local maven repo>
# Env: AAPT (default: aapt), FRAMEWORK_RES (default: Debian's framework-res.apk, API 29)
set -euo pipefail
BASE=$1 OUT=$2 CLASSES=$3 TEST_CLASSES=$4 REPO=${5%/}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

# unzip_to <zip> <dir>: unzip when installed (fast), else the JDK's jar tool
unzip_to() {
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# explode <aar>: unpack it once (again only if the .aar is newer); prints the directory
explode() {
  local aar=$1 rel d
  rel=${aar#"$REPO/"}                      # group/path/artifact/version/artifact-version.aar
  if [ "$rel" != "$aar" ]; then            # name it <groupId>.<artifactId>: artifactIds alone collide
    local art_dir; art_dir=$(dirname "$(dirname "$rel")")   # (android.arch.core:runtime vs android.arch.lifecycle:runtime)
    d=$AAR_DIR/$(dirname "$art_dir" | tr / .).$(basename "$art_dir")
  else
    d=$AAR_DIR/$(basename "$aar" .aar)
  fi
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d/classes"
    unzip_to "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip_to "$j" "$d/classes"; fi
    done
    rm -f "$d/classes/META-INF/MANIFEST.MF"
    touch "$d/.stamp"
  fi
  echo "$d"
}

read_path() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }

RES_ARGS=(-S "$BASE/src/main/res")        # first -S wins: the app's resources override the libraries'
PKGS=()
mkdir -p "$CLASSES" "$TEST_CLASSES"
while read -r aar; do
  d=$(explode "$aar")
  cp -a "$d/classes/." "$CLASSES/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done < <(read_path "$AAR_DIR/main.path")

while read -r aar; do
  d=$(explode "$aar")
  cp -a "$d/classes/." "$TEST_CLASSES/"
done < <(read_path "$AAR_DIR/test.path")

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

TMP=$AAR_DIR/r.tmp
rm -rf "$TMP"; mkdir -p "$TMP" "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$TMP" \
  -F "$APK"
set +x
# replace only R.java files that changed, so that an unchanged build does not recompile everything
(cd "$TMP" && find . -name '*.java') | while read -r f; do
  cmp -s "$TMP/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$TMP/$f" "$GEN/$f"; }
done
(cd "$GEN" && find . -name '*.java') | while read -r f; do [ -f "$TMP/$f" ] || rm -f "$GEN/$f"; done
