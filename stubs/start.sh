#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (server.js) on 127.0.0.1:443 for the tests and the start: a
# self-signed certificate for the app's host names, a JVM trust store that holds it and a hosts
# file that points those names at this machine, all made here under target/stub. The server
# stops when the process that ran this script (Maven, or your shell) ends.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stub
hosts="www.pm-orders.example www.pm-updates.example www.app-host.example www.pmsite.example"
mkdir -p $out
[ -f $out/pid ] && kill "$(cat $out/pid)" 2>/dev/null && sleep 0.5
if [ ! -f $out/trust.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=stub -keyout $out/key.pem -out $out/cert.pem \
    -addext "subjectAltName=$(printf 'DNS:%s,' $hosts | sed 's/,$//')" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file $out/cert.pem -keystore $out/trust.p12 \
    -storetype PKCS12 -storepass stubpass >/dev/null 2>&1
fi
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > $out/hosts
nohup node stubs/server.js $out "$PPID" > $out/log 2>&1 < /dev/null &
echo $! > $out/pid
for _ in $(seq 50); do grep -q listening $out/log && exit 0; sleep 0.2; done
cat $out/log; exit 1
