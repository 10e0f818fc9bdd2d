#!/usr/bin/env bash
# Run by Maven in generate-sources: copies the classes of every AAR into target/classes, runs
# Debian's aapt to make R for the app and for each library package plus the resource apk with the
# assets, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/generated-sources/r" "$T/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/r" "$T/test-classes/com/android/tools"

res=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] || continue
  # Forms that Debian's aapt rejects, rewritten with the same meaning.
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  case "$d" in
    */material-*) find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + ;;
  esac
  res+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --output-text-symbols "$T/r" \
  -F "$T/resources.ap_"

# Each library's R class: the symbols of its own R.txt with the final ids from aapt's R.txt.
for d in "$T"/aars/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ "$pkg" = com.solterio.lionsoundsringtones ] && continue
  echo "$pkg $d/R.txt"
done | sort | awk '{ files[$1] = files[$1] " " $2 } END { for (p in files) print p files[p] }' |
while read -r pkg files; do
  dir=$T/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FILENAME != final { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      value = $4; for (i = 5; i <= NF; i++) value = value " " $i
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " value ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' final="$T/r/R.txt" $files "$T/r/R.txt" > "$dir/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solterio.lionsoundsringtones
EOF
