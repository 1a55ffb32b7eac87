#!/usr/bin/env bash
# Starts (in the background, waiting until it answers) or stops the clinic server stand-in,
# stubs/server/ClinicStub.java, on ports 80 and 443. Its https certificate is made at each start
# with keytool into /tmp/clinic-stub (not kept in git); the tests trust it through pom.xml.
# Usage, from anywhere: bash stubs/server/run.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/../.."
DIR=/tmp/clinic-stub
up() { (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
case "${1:-}" in
start)
  if up; then echo "clinic stub: already running"; exit 0; fi
  mkdir -p "$DIR"
  rm -f "$DIR/stub.p12"
  keytool -genkeypair -keystore "$DIR/stub.p12" -storetype PKCS12 -storepass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=clinic-stub \
    -ext SAN=dns:m.clinic-app.example,dns:m.clinic.example,dns:m.upload.example >/dev/null 2>&1
  nohup java -Dfile.encoding=UTF-8 stubs/server/ClinicStub.java "$DIR/stub.p12" changeit >"$DIR/stub.log" 2>&1 &
  echo "$! $PWD" >"$DIR/pid"
  for _ in $(seq 120); do
    if up; then echo "clinic stub: started"; exit 0; fi
    sleep 0.5
  done
  echo "clinic stub: did not start" >&2; cat "$DIR/stub.log" >&2; exit 1;;
stop)
  # Stops only the stub that this project started.
  if [ -f "$DIR/pid" ] && read -r pid root <"$DIR/pid" && [ "$root" = "$PWD" ]; then
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
    rm -f "$DIR/pid"
    echo "clinic stub: stopped"
  fi;;
*) echo "usage: $0 start|stop" >&2; exit 2;;
esac
