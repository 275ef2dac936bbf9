#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files (and aar-test-files)
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes),
#     which is how they reach javac, kotlinc, surefire and exec:java
#  3. optionally rewrites three aapt2-only constructs in the AAR res so that aapt 1 accepts them
#  4. runs aapt once over src/main/res + every AAR's res: R.java for the app package and each library
#     package with resources (except those with a committed R.java), and the resource package (.ap_)
#  5. optionally swaps two type ids afterwards (ResTypeSwap.java), since aapt 1 insists on attr = 0x01
# Args: <basedir> <build dir> <framework-res.apk> then options as key=value:
#   keep-r=<packages that keep a committed R.java, ':'-separated>
#   swap=<two type ids to swap after aapt, e.g. 1:4; empty = none>
#   rewrite=<true|false: rewrite aapt2-only constructs in AAR res>
#   extra-r=<more packages that get an R class of the app's ids, ':'-separated>
set -euo pipefail
base=$1; build=$2; framework=$3; shift 3
keep_r=; swap=; rewrite=true; extra_r=
for opt in "$@"; do
  case $opt in
    keep-r=*) keep_r=${opt#*=};;
    swap=*) swap=${opt#*=};;
    rewrite=*) rewrite=${opt#*=};;
    extra-r=*) extra_r=${opt#*=};;
    *) echo "unknown option $opt" >&2; exit 2;;
  esac
done
aars=$build/aars
gen=$build/generated-sources/r

rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$build/classes" "$build/test-classes"

jar_into() {  # <jar> <dir>; unzip exits 11 when there was no META-INF to exclude
  unzip -qq -o "$1" -d "$2" -x 'META-INF/*' 2> >(grep -v 'excluded filename not matched' >&2) \
    || [ $? -eq 11 ]
}
unpack() {    # <dir with .aar files> <classes destination>
  local f d j
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$aars/$(basename "$f" .aar)
    unzip -qq -o "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then jar_into "$d/classes.jar" "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then jar_into "$j" "$2"; fi; done
  done
}
unpack "$build/aar-files" "$build/classes"
unpack "$build/aar-test-files" "$build/test-classes"

# aapt2 accepts these, aapt 1 does not (all three rewrites keep the meaning):
#  <id name="x"/>                               (lifecycle 2.3, savedstate 1.1)  -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/>  in a declare-styleable (constraintlayout 2.0) -> no format
#  "@id/x" referring to an id declared further down the same layout (material 1.3+)  -> "@+id/x"
if [ "$rewrite" = true ]; then
  find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
  find "$aars" -path '*/res/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
fi

res_args=(-S "$base/src/main/res")   # first -S is the base package: the app's own resources win
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  has_res=$(find "$d/res" -type f 2>/dev/null | head -1 || true)
  if [ -n "$has_res" ]; then res_args+=(-S "$d/res"); fi
  case ":$keep_r:" in *":$pkg:"*) continue;; esac  # this package keeps its committed R.java
  # an R class is needed when the library has resources or its code uses its own R
  # (grep -c reads to the end: with -q, unzip would die of SIGPIPE and pipefail report failure)
  if [ -n "$has_res" ] || { [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\$" >/dev/null; }; then
    pkgs+=("$pkg")
  fi
done
if [ -n "$extra_r" ]; then pkgs+=("$extra_r"); fi
extra=$(IFS=:; echo "${pkgs[*]}")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$build/resources.ap_"
{ set +x; } 2>/dev/null

if [ -n "$swap" ]; then   # e.g. 1:4 -> attrs become 0x7f04xxxx like aapt2's, see ResTypeSwap.java
  java "$base/src/build/ResTypeSwap.java" "$build/resources.ap_" "${swap%%:*}" "${swap##*:}" "$gen"
fi
