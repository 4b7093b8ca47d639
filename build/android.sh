#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the class paths, compiles all resources with aapt into
# target/resources.ap_ and writes every package's R, and makes the stand-in services' certificate.
set -euo pipefail
cd target
res=() pkgs=()
for scope in compile test; do
    out=classes; [ $scope = test ] && out=test-classes
    mkdir -p $out
    for aar in aars/$scope/*.aar; do
        dir=aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../../$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$j" ]; then (cd $out && jar xf "../$j"); fi
        done
        [ $scope = compile ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_

# The stand-in services' certificate, trusted by the test JVM (see the surefire argLine).
[ -f stubs.p12 ] || keytool -genkeypair -keystore stubs.p12 -storetype PKCS12 -storepass stubpass \
    -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:www.aero-data.example,dns:localhost
