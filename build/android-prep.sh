#!/usr/bin/env bash
# Android inputs for the Maven build (run by exec-maven-plugin at generate-sources, from the project dir):
#  - unpacks the AARs listed by dependency:build-classpath; classes.jar (+ libs/*.jar) of main AARs go to
#    target/classes, of test-only AARs to target/test-classes;
#  - rewrites <id name=".."/> to <item type="id" name=".."/> in the unpacked copies (lifecycle, savedstate);
#  - moves support-library references of AARs built against it to androidx (build/Jetify.java);
#  - links resources with aapt: R sources for the app and every AAR package, and target/resources.ap_
#    (with the assets of src/main/assets);
#  - writes Robolectric's com/android/tools/test_config.properties;
#  - links the .java and .kt files of src/main/java not matched by the excludes into target/build-src, the
#    one source root of Kotlin and javac (the Kotlin plugin has no excludes, and would resolve against and
#    compile every file under the roots it sees).
# Usage: build/android-prep.sh "<comma-separated exclude patterns>"
set -euo pipefail
EXCLUDES="${1:-}"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
APP_PACKAGE=com.pelsarix.archive
EXTRA_PACKAGES=com.pelsarix.myutil

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-prep: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

unjar() { # archive destdir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else local a; a=$(realpath "$1"); (cd "$2" && jar xf "$a"); fi
}

# $1 = list from build-classpath, $2 = unpack dir, $3 = classes dir. Re-done only when the list changes;
# then the classes dir is emptied, so classes of dropped AARs do not linger.
unpack_aars() {
  local list=$1 dir=$2 classes=$3
  cmp -s "$list" "$dir/.list" 2>/dev/null && return 0
  rm -rf "$dir" "$classes" "$T/maven-status"; mkdir -p "$dir" "$classes"
  tr ":" "\n" < "$list" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    local name; name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
    unjar "$aar" "$dir/$name"; echo "$name" >> "$dir/.order"
    for j in "$dir/$name"/classes.jar "$dir/$name"/libs/*.jar; do
      [ -f "$j" ] && unjar "$j" "$classes"
    done
    # this aapt rejects <id name=".."/> in values (lifecycle, savedstate): rewrite the copies
    grep -rlZ --include='*.xml' '<id ' "$dir/$name/res" 2>/dev/null | \
      xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
  done
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
    --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED build/Jetify.java "$classes" "$dir"
  cp "$list" "$dir/.list"
}

unpack_aars "$T/aar-main.txt" "$T/aar" "$T/classes"
unpack_aars "$T/aar-test.txt" "$T/aar-test" "$T/test-classes"

# aapt: relink only when the manifest, app res or AAR set changed since the last link. Resource precedence:
# the app, then the AARs in Maven's dependency order.
APK=$T/resources.ap_
if [ ! -f "$APK" ] || [ -n "$(find "$MANIFEST" src/main/res src/main/assets "$T/aar/.list" -newer "$APK" -print -quit)" ]; then
  res=(-S src/main/res); pkgs=$EXTRA_PACKAGES
  while read -r name; do
    d=$T/aar/$name
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -f "$d/R.txt" ] && [ ! -s "$d/R.txt" ] && continue   # no resources: its code has no R to call
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && case ":$pkgs:" in *":$p:"*) ;; *) pkgs+=":$p";; esac
  done < "$T/aar/.order"
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$APK"
fi

# Robolectric finds the linked resources through this file on the test class path
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$APK")
android_merged_manifest=$(realpath "$MANIFEST")
android_custom_package=$APP_PACKAGE
PROPS

# The sources in the build: symlinks to the files of src/main/java that the excludes leave in
ant_regex() { # Ant pattern -> ERE: **/ any directories (or none), * and ? within one name
  printf '%s' "$1" | sed -e 's/[.+^$(){}|]/\\&/g' -e 's#\*\*/#\x01#g' -e 's#\*\*#\x02#g' \
    -e 's#\*#[^/]*#g' -e 's#?#[^/]#g' -e 's#\x01#(.*/)?#g' -e 's#\x02#.*#g'
}
EXCLUDE_RE=()
IFS=, read -ra pats <<< "${EXCLUDES//[[:space:]]/}"
for p in "${pats[@]}"; do p=${p//[[:space:]]/}; [ -n "$p" ] && EXCLUDE_RE+=("^$(ant_regex "$p")\$"); done
excluded() { local re; for re in "${EXCLUDE_RE[@]}"; do [[ $1 =~ $re ]] && return 0; done; return 1; }
rm -rf "$T/build-src"; mkdir -p "$T/build-src"
if [ -d src/main/java ]; then
  (cd src/main/java && find . -name '*.kt' -o -name '*.java' | sed 's#^\./##') | while read -r f; do
    excluded "$f" && continue
    mkdir -p "$T/build-src/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/build-src/$f"
  done
fi
