#!/bin/bash
# Unpacks the AAR dependencies into the build's classes and compiles all resources with aapt into
# R.java (for the app's package, com.lanvavik.watchfaces.bits.common and each AAR's package)
# and a resource APK. Argument: the build directory (default target).
set -e
B=${1:-target}; T=$B/aar
rm -rf $T/x $T/classes; mkdir -p $T/x $T/classes $B/generated-sources/r $B/classes
res=(-S src/main/res); pk=(com.lanvavik.watchfaces.bits.common)
for a in $T/*.aar; do
  n=$(basename $a .aar); mkdir -p $T/x/$n; unzip -q -o $a -d $T/x/$n
  [ -f $T/x/$n/classes.jar ] && unzip -q -o $T/x/$n/classes.jar -d $T/classes
  [ -d $T/x/$n/res ] && res+=(-S $T/x/$n/res)
  pk+=($(grep -o 'package="[^"]*"' $T/x/$n/AndroidManifest.xml | cut -d'"' -f2))
done
rm -rf $T/classes/META-INF
cp -r $T/classes/. $B/classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $B/generated-sources/r \
  --extra-packages $(IFS=:; echo "${pk[*]}") -F $B/resources.ap_
