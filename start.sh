#!/usr/bin/env bash
# Starts the Graph stand-in from stubs/ on a local port, then sqlline connected to it through the
# driver (jdbc:onedrive:...). Extra arguments go to sqlline. PORT overrides the port (default 8765).
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8765}"
mvn -q -DskipTests package test-compile
mvn -q -Psqlline dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" graphstub.GraphStandIn "$PORT" > target/graph-stand-in.log 2>&1 &
STAND_IN=$!
trap 'kill $STAND_IN 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening target/graph-stand-in.log 2>/dev/null && break; kill -0 $STAND_IN 2>/dev/null || break; sleep 0.2; done
grep -q listening target/graph-stand-in.log || { cat target/graph-stand-in.log >&2; exit 1; }
# Commands piped in give sqlline a dumb terminal of no width, which draws every cell blank.
[ -t 0 ] || set -- --maxWidth=200 "$@"
java -cp "$CP" sqlline.SqlLine -d cdata.jdbc.onedrive.OneDriveDriver \
  -u "jdbc:onedrive:GraphRoot=http://127.0.0.1:$PORT/;OAuthAccessToken=seed-token-alice" -n "" -p "" --isolation=TRANSACTION_NONE "$@"
