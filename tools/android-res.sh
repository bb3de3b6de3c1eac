#!/usr/bin/env bash
# 1) unpack target/aar-files/*.aar -> target/aar/<name>/
# 2) aapt (Debian, v1 / Android 10): R.java for the app + every AAR package, and target/resources.ap_
set -euo pipefail
# (adapted from ../shared/recipe)
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUT_R=target/generated-sources/r
rm -rf target/aar "$OUT_R"; mkdir -p target/aar "$OUT_R"

for f in target/aar-files/*.aar; do
  d="target/aar/$(basename "$f" .aar)"
  mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$f" -d "$d"; else (cd "$d" && jar xf "$OLDPWD/$f"); fi
done

# Rewrite 3 aapt2-isms that Debian's aapt v1 rejects (semantics unchanged):
#  - <id name="x"/> shorthand (lifecycle 2.3.x, savedstate 1.1.x)      -> <item type="id" name="x"/>
#  - format="..." on android:* attrs in declare-styleable (constraintlayout 2.x) -> drop the format
find target/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
#  - forward @id/x references to ids declared later by @+id/x (material 1.4.0 layouts) -> @+id/x
find target/aar -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

res_args=(-S src/main/res)          # first -S wins: app res overrides libraries
pkgs=()
for d in target/aar/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${assets[@]}" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT_R" \
  --extra-packages "$extra" \
  -F target/resources.ap_ 2>&1 | { grep -v "libpng warning" || true; }
