#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files into target/aars/NAME and merges the
# classes.jar (and libs/*.jar) of all of them into target/aar/classes.jar for the class path.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aars aar && mkdir -p aars aar/merged
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aars/$name"
  unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "aars/$name" 2>/dev/null || true
done
for j in aars/*/classes.jar aars/*/libs/*.jar; do
  [ -f "$j" ] && unzip -q -o "$j" -d aar/merged -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*' || true
done
(cd aar/merged && jar cf ../classes.jar .) && rm -rf aar/merged
