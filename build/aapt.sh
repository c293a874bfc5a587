#!/usr/bin/env bash
# Makes R (for the app and, through --extra-packages, for each AAR) and the resource APK that
# Robolectric loads, with Debian's aapt. AAR resources written for aapt2 are rewritten to forms
# aapt reads: @macro/ references take the macro's value, <id name=..> becomes <item type="id" ..>,
# a fraction <dimen> becomes an <item>, <macro> and <overlayable> are dropped, platform attributes
# newer than Debian's framework-res (API 29) are dropped from styles and stand in declare-styleables
# as attributes of their own (android:lStar as android_lStar, so R keeps its field names), an attribute named twice in one
# declare-styleable is kept once, and folders for API 30 and later are left out.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
out="$root/target/aapt"
rdir="$root/target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out" "$rdir" && mkdir -p "$out/res" "$rdir"
args=() pkgs=()
for aar in "$root"/target/aars/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$out/res/$name"
  find "$out/res/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  args+=(-S "$out/res/$name")
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
mkdir -p "$out/compat/values"
aapt dump resources "$framework" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sort -u > "$out/framework-attrs.txt"
python3 - "$out/res" "$out/framework-attrs.txt" <<'PY'
import os, re, sys
known = {line.strip().split('/')[1] for line in open(sys.argv[2])}
missing = set()
def newer(m):
    return '' if m.group(1) not in known else m.group(0)
def stand_in(m):
    if m.group(1) in known:
        return m.group(0)
    missing.add(m.group(1))
    return m.group(0).replace('android:', 'android_')
files = [os.path.join(d, f) for d, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.xml')]
macros = {}
for p in files:
    if '/values' in p:
        for name, value in re.findall(r'<macro name="([^"]*)">(.*?)</macro>', open(p, encoding='utf-8').read(), re.S):
            macros[name] = value.strip()
def styleable(m):
    seen = set()
    def once(a):
        name = re.search(r'name="([^"]*)"', a.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return a.group(0)
    return re.sub(r'\s*<attr\b[^>]*?/>', once, m.group(0))
for p in files:
    text = open(p, encoding='utf-8').read()
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    if '/values' in p:
        new = re.sub(r'<id\s+name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
        new = re.sub(r'<macro\b.*?</macro>|<overlayable\b.*?</overlayable>', '', new, flags=re.S)
        new = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)', r'\1\2', new)
        new = re.sub(r'<attr name="android:(\w+)"\s*/>', stand_in, new)
        new = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', newer, new)
        new = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, new, flags=re.S)
    elif '/layout' in p:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(p, 'w', encoding='utf-8').write(new)
with open(os.path.join(sys.argv[1], '..', 'compat', 'values', 'attrs.xml'), 'w') as out:
    out.write('<resources>\n' + ''.join('<attr name="android_%s" format="reference|string|color|float|dimension|integer|boolean|fraction"/>\n' % a
              for a in sorted(missing)) + '</resources>\n')
PY
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$root/src/main/res" "${args[@]}" -S "$out/compat" \
  --extra-packages "$extra" \
  -J "$rdir" -F "$out/resources.ap_"
