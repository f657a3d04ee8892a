#!/bin/bash
# Makes what Maven can't: the AARs' classes on the class path, and R plus the
# resource APK from Debian's aapt (apt-get install aapt android-framework-res).
set -e
T="$1"; ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-res"
RES=(-S "$ROOT/src/main/res"); PKGS=()
for aar in "$T"/aars/*.aar; do
	n=$(basename "$aar" .aar); d="$T/aar-res/$n"
	if [ ! -d "$d" ]; then
		mkdir -p "$d"; (cd "$d" && unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
		[ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*')
		# aapt v1 rejects these two forms in newer AARs
		[ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
	fi
	[ -d "$d/res" ] && RES+=(-S "$d/res")
	p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2)
	[ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
	"${RES[@]}" -I /usr/share/android-framework-res/framework-res.apk \
	${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
