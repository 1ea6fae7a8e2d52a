#!/bin/sh
# Makes the self-signed certificate of the dispatch server replacement: its key store
# stubs/server/server.p12 and the trust store stubs/truststore.p12 (one trustedCertEntry) that the
# test JVM and the start command use (-Djavax.net.ssl.trustStore). Password: changeit. The
# certificate names every host in stubs/hosts, any *.dispatch.example, and 127.0.0.1.
set -e
cd "$(dirname "$0")"
SAN=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' hosts)
rm -f server/server.p12 truststore.p12 server.crt
keytool -genkeypair -alias dispatch -keyalg RSA -keysize 2048 -validity 3650 \
	-dname "CN=mobile.parcelhub.example" -ext "SAN=${SAN}dns:*.dispatch.example,ip:127.0.0.1" \
	-storetype PKCS12 -keystore server/server.p12 -storepass changeit
keytool -exportcert -rfc -alias dispatch -keystore server/server.p12 -storepass changeit -file server.crt
keytool -importcert -noprompt -alias dispatch -file server.crt \
	-storetype PKCS12 -keystore truststore.p12 -storepass changeit
rm server.crt
