#!/bin/sh
# Makes, if missing, OUTDIR/keystore.jks (self-signed certificate for the stub server's host names) and OUTDIR/truststore.jks (that certificate); password changeit.
set -e
OUT=${1:?usage: certs.sh OUTDIR}
[ -f "$OUT/keystore.jks" ] && [ -f "$OUT/truststore.jks" ] && exit 0
mkdir -p "$OUT"
rm -f "$OUT/keystore.jks" "$OUT/truststore.jks" "$OUT/stub-server.pem"
keytool -genkeypair -noprompt -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=afeed.schoolapp.example, O=Stub server" \
  -ext "SAN=dns:afeed.schoolapp.example,dns:ifeed.schoolapp.example,dns:fp.schoolapp.example,dns:coupons.wigroup.example,dns:collect.metrics.example" \
  -storetype JKS -keystore "$OUT/keystore.jks" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub-server -keystore "$OUT/keystore.jks" -storepass changeit -file "$OUT/stub-server.pem"
keytool -importcert -noprompt -alias stub-server -file "$OUT/stub-server.pem" \
  -storetype JKS -keystore "$OUT/truststore.jks" -storepass changeit
