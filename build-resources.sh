#!/bin/bash
# Unpacks the AndroidX aars, puts their classes on the class path and compiles the app's
# resources together with theirs with Debian's aapt, which writes R.java and the resource package.
# Arguments: the folder of the copied aars, the R source folder, the classes folder, the package.
set -e
aars=$1 rdir=$2 classes=$3 apk=$4
cd "$(dirname "$0")"
mkdir -p "$rdir" "$classes"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$rdir" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
