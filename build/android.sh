#!/usr/bin/env bash
# Maven's part of an Android build: puts the AARs' classes on the class path, links the app's and
# the AARs' resources with Debian's aapt (making resources.ap_ for Robolectric) and writes R classes.
set -euo pipefail
T=target; A=$T/aar; G=$T/r-src
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$G" "$T/r-txt"; mkdir -p "$A" "$G" "$T/r-txt" "$T/classes" "$T/test-classes"

# Unpacks each AAR of a list once, its classes (and libs) into the given class folder.
unpack() {
  for aar in $(tr ':' ' ' < "$1"); do
    d=$A/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
  done
}
unpack $T/aars.txt $T/classes
unpack $T/test-aars.txt $T/test-classes

# Rewrites the AAR resources that aapt v1 (API 29 framework) cannot read.
res_args=()
for d in "$A"/*/res; do
  [ -d "$d" ] || continue
  rm -rf "$d"/*-v3[0-9]
  find "$d" -name '*.xml' -exec perl -0pi -e '
    s{<id name="([^"]*)"\s*(/>|></id>)}{<item type="id" name="$1"/>}g;
    s{<attr [^>]*?name="(android:[^"]*)"[^>]*?/>}{<attr name="$1"/>}g;
    s{<attr [^>/]*name="(android:[^"]*)"[^>/]*>.*?</attr>}{<attr name="$1"/>}gs;
    s{"\@id/}{"\@+id/}g;
    s{^(\s*)android:(lStar|fontVariationSettings|ttcIndex)="[^"]*"}{$1}mg;
  ' {} +
  { grep -rl "aapt:attr" "$d" || true; } | while read -r f; do
    echo '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>' > "$f"; done
  res_args+=(-S "$d")
done

aapt package -f --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FW -m -J "$G" --output-text-symbols "$T/r-txt" -F $T/resources.ap_

# Each library's R holds the symbols of its R.txt, with the ids that aapt gave the app.
for d in "$A"/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  out=$G/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { want[$2 " " $3] = 1; next }
    want[$2 " " $3] { types[$2] = types[$2] "    public static " $1 " " $3 " = " (substr($0, index($0, $4))) ";\n" }
    END { printf "package %s;\npublic final class R {\n", pkg
          for (t in types) printf "  public static final class %s {\n%s  }\n", t, types[t]
          print "}" }' "$d/R.txt" "$T/r-txt/R.txt" > "$out"
done
javac -nowarn -d $T/classes $(find "$G" -name R.java)
