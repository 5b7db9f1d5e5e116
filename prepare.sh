#!/usr/bin/env bash
# Run by Maven at generate-sources. Fetches Capacitor's Java sources and res (npm) and the AARs
# (Maven Central; Maven can't resolve them on its own), unpacks the AARs' classes onto the class
# path, and compiles all resources with Debian's aapt for Robolectric (target/res.apk, target/gen).
set -euo pipefail
T=target; CAP=$T/cap/package/capacitor/src/main
mkdir -p $T/aar $T/classes $T/test-classes $T/assets $T/gen
if [ ! -d $CAP ]; then
  npm pack -q @capacitor/android@7.6.10 --pack-destination $T >/dev/null
  mkdir -p $T/cap && tar xzf $T/capacitor-android-7.6.10.tgz -C $T/cap
fi
unpack() { # $1: class folder, then coordinates
  local out=$1 a n d; shift
  for a; do
    n=${a#*:}; n=${n%%:*}; d=$T/aar/$n
    [ -f $d.aar ] || mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
      -Dartifact=$a:aar -DoutputDirectory=$T/aar -Dmdep.stripVersion=true
    if [ ! -d $d ]; then
      unzip -qo $d.aar -d $d
      for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
      [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    fi
    if [ -d $d/res ]; then
      RES+=" -S $d/res"; PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    fi
  done
}
RES=; PKGS=com.getcapacitor.android
unpack $T/classes androidx.activity:activity:1.9.2 androidx.appcompat:appcompat{,-resources}:1.7.0 \
  androidx.arch.core:core-runtime:2.2.0 androidx.coordinatorlayout:coordinatorlayout:1.2.0 androidx.core:core:1.15.0 \
  androidx.customview:customview:1.0.0 androidx.drawerlayout:drawerlayout:1.0.0 androidx.emoji2:emoji2:1.3.0 \
  androidx.emoji2:emoji2-views-helper:1.2.0 androidx.fragment:fragment:1.8.5 androidx.savedstate:savedstate:1.2.1 \
  androidx.lifecycle:lifecycle-{livedata-core,runtime,viewmodel,viewmodel-savedstate}:2.6.2 \
  androidx.vectordrawable:vectordrawable:1.1.0 androidx.versionedparcelable:versionedparcelable:1.1.1 \
  androidx.webkit:webkit:1.15.0 org.apache.cordova:framework:10.1.1 com.alipay.sdk:alipaysdk-android:15.8.40 \
  com.tencent.mm.opensdk:wechat-sdk-android:6.8.18
unpack $T/test-classes androidx.test:monitor:1.8.0 androidx.test.espresso:espresso-idling-resource:3.7.0
cp -r src/main/assets/. $CAP/assets/native-bridge.js $T/assets/
rm -rf $T/gen/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S $CAP/res $RES \
  -A $T/assets -J $T/gen -F $T/res.apk --custom-package generated.app.r --extra-packages $PKGS
rm -r $T/gen/generated # the app's own R is the committed src/main/java/com/yd1/parent/R.java
