#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes into target/classes, and links the app's and the
# libraries' resources with Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
A=target/aar R=target/generated-sources/r
mkdir -p target/classes "$R"
S="" P=""
for f in "$A"/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -q -o "$f" -d "$d"
  unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d target/classes
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.fragment's R is committed in src/main/java and is the one used.
  if [ -d "$d/res" ]; then S="$S -S $d/res"; [ "$pkg" = androidx.fragment ] || P="$P${P:+:}$pkg"; fi
done
# The libraries were compiled by aapt2; these make their res readable by aapt.
find "$A" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$A" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
aapt package -f -m -J "$R" -M src/main/AndroidManifest.xml -S src/main/res $S \
  --auto-add-overlay --non-constant-id --extra-packages "$P" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
