#!/bin/sh
# Makes R.java for the app and for every unpacked AAR, and the resource package Robolectric reads,
# with Debian's aapt against Debian's framework-res.apk.
# Usage: aapt.sh <unpacked aar dir> <R source dir> <resource package>
set -e
res="" pkgs=""
for d in "$1"/*/; do
    [ -d "$d/res" ] && res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res -A src/main/assets -J "$2" --extra-packages "$pkgs" -F "$3"
