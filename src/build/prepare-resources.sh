#!/usr/bin/env bash
# Runs at generate-sources (exec-maven-plugin), from the project folder. Needs Debian's aapt,
# android-framework-res and unzip.
# 1. Unpacks each AAR's classes.jar and libs/*.jar: target/aar/main into target/classes,
#    target/aar/test into target/test-classes (both emptied first).
# 2. Runs aapt v1 on the app's res and the res of each AAR with resources, after fixing what
#    aapt v1 cannot read, into target/generated-sources/aapt (R classes) and target/resources.ap_.
set -euo pipefail

framework=/usr/share/android-framework-res/framework-res.apk
work=target/aar/unpacked
gen=target/generated-sources/aapt
rm -rf target/classes target/test-classes "$work" "$gen"
mkdir -p target/classes target/test-classes "$work" "$gen"

for kind in main test; do
    out=target/classes
    [ "$kind" = test ] && out=target/test-classes
    for aar in target/aar/$kind/*.aar; do
        dir=$work/$kind/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
    done
done

# Public framework attributes that aapt v1 knows (API 29).
aapt dump resources "$framework" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x4.*/\1/p' \
    | sort -u > "$work/framework-attrs.txt"

args=(-S src/main/res)
packages=()
for dir in "$work"/main/*/; do
    [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] || continue
    # <id name="x"/> is newer than aapt v1.
    { grep -rl '<id ' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    # Drop platform attributes newer than the framework.
    for attr in $(grep -rhoE '"android:[A-Za-z0-9_]+"' "$dir/res" | tr -d '"' | sed 's/android://' | sort -u); do
        if ! grep -qx "$attr" "$work/framework-attrs.txt"; then
            echo "prepare-resources: drop android:$attr in $(basename "$dir")"
            grep -rl "\"android:$attr\"" "$dir/res" | xargs perl -0pi -e \
                "s{\\s*<attr name=\"android:$attr\"[^>]*/>}{}g; s{\\s*<item name=\"android:$attr\">.*?</item>}{}gs"
        fi
    done
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)

aapt package -f -m --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F target/resources.ap_
# The app's own R.java is checked in (src/main/java); public.xml pins its ids.
rm -f "$gen/com/brabenor/reading/R.java"
