#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR (transitive too) in target/aar-files/.
# 1) AAR classes.jar (+ libs/*.jar) -> target/classes (so kotlinc, javac and Surefire see them)
# 2) aapt (Debian, v1) compiles app res + every AAR's res -> target/resources.ap_ and library R.java files
# 3) writes com/android/tools/test_config.properties for Robolectric (binary resources)
# 4) makes the panel stand-in's TLS key for 127.0.0.1: its key store and the tests' trust store (pom.xml)
set -euo pipefail
cd "${1:-.}"
T=target; GEN=$T/generated-sources/aapt; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" && mkdir -p "$GEN" $T/classes $T/test-classes/com/android/tools
rm -rf $T/aars; res=(); pkgs=()
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar); mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    # aapt 1 (Android 10) fixes: <id name=x/> is aapt2-only syntax; android:lStar (API 31) is unknown to API 29
    { grep -rlE '<id name=|android:lStar' "$d/res" || true; } | xargs -r sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g'
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# The committed R has anim at type 0x01, where aapt 1 insists on attr: compile anim at 0x02, then swap the two types.
rm -rf $T/res && cp -r src/main/res $T/res && sed -i 's/type="anim" \(.*\)id="0x7f01/type="anim" \1id="0x7f02/' $T/res/values/public.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I "$FW" -F $T/resources.ap_ -J "$GEN" -m
python3 - $T/resources.ap_ <<'PY'
import struct, sys, zipfile
def sw(x): return x ^ 0x30000 if x >> 24 == 0x7f and (x >> 16 & 0xff) in (1, 2) else x
def u32(b, o): struct.pack_into('<I', b, o, sw(struct.unpack_from('<I', b, o)[0]))
def val(b, o):  # Res_value: a reference or attribute names a resource id
    if b[o + 3] in (1, 2, 7, 8): u32(b, o + 4)
def chunks(b, o, end):
    while o < end:
        t, h, s = struct.unpack_from('<HHI', b, o); yield o, t, h, s; o += s
def arsc(b):
    for o, t, h, s in chunks(b, 12, len(b)):
        if t != 0x200: continue
        ts = o + struct.unpack_from('<I', b, o + 268)[0]; p = ts + struct.unpack_from('<H', b, ts + 2)[0]
        b[p:p + 8] = b[p + 4:p + 8] + b[p:p + 4]  # type names 1 and 2
        for c, ct, ch, cs in chunks(b, o + h, o + s):
            if ct in (0x201, 0x202) and b[c + 8] in (1, 2): b[c + 8] ^= 3
            if ct != 0x201: continue
            n, start = struct.unpack_from('<II', b, c + 12)
            for i in range(n):
                eo = struct.unpack_from('<I', b, c + ch + 4 * i)[0]
                if eo == 0xffffffff: continue
                e = c + start + eo; size, flags = struct.unpack_from('<HH', b, e)
                if flags & 1:
                    u32(b, e + 8)
                    for k in range(struct.unpack_from('<I', b, e + 12)[0]): u32(b, e + size + 12 * k); val(b, e + size + 12 * k + 4)
                else: val(b, e + size)
def xml(b):
    for o, t, h, s in chunks(b, 8, len(b)):
        if t == 0x180:
            for p in range(o + h, o + s, 4): u32(b, p)
        elif t == 0x102:
            a = o + h; start, size, count = struct.unpack_from('<HHH', b, a + 8)
            for k in range(count): val(b, a + start + k * size + 12)
src = zipfile.ZipFile(sys.argv[1]); items = [(i, bytearray(src.read(i))) for i in src.infolist()]; src.close()
with zipfile.ZipFile(sys.argv[1], 'w') as out:
    for i, b in items:
        if i.filename == 'resources.arsc': arsc(b)
        elif b[:2] == b'\x03\x00': xml(b)
        out.writestr(i, bytes(b))
PY
find "$GEN" -name R.java | xargs sed -i 's/0x7f01\([0-9a-f]\{4\}\)/0x7fxx\1/g; s/0x7f02\([0-9a-f]\{4\}\)/0x7f01\1/g; s/0x7fxx/0x7f02/g'
# The app's R is committed (ids pinned by res/values/public.xml): every resource both name must agree; then drop aapt's.
rfields() { perl -ne '$c=$1 if /static final class (\w+)/; if (/static final int (\w+)\s*=\s*(\w+)/) { my ($n,$v)=($1,$2); printf "%s/%s %d\n",$c,$n,($v=~/^0x/i?hex($v):$v) }' "$1" | sort; }
bad=$(join <(rfields src/main/java/com/pridetro/iewlnggriw/R.java) <(rfields "$GEN/com/pridetro/iewlnggriw/R.java") | awk '$2 != $3')
[ -z "$bad" ] || { echo "committed R.java differs from aapt (fix res/values/public.xml): $bad" >&2; exit 1; }
rm -f "$GEN/com/pridetro/iewlnggriw/R.java"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pridetro.iewlnggriw
PROPS
[ -f $T/panel.p12 ] || keytool -genkeypair -keystore $T/panel.p12 -storepass panel123 -alias panel -keyalg EC \
  -dname CN=127.0.0.1 -ext san=ip:127.0.0.1 -validity 3650 2>/dev/null
