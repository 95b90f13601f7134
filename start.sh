#!/usr/bin/env bash
# Starts the app against the stand-in server on this machine: the server runs while the launcher
# activity is opened under Robolectric; the screen it shows is left in target/start/.
set -euo pipefail
cd "$(dirname "$0")"
port=${JALDETOR_PORT:-8765}
python3 stubs/server.py "$port" > target-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Djaldetor.api="http://127.0.0.1:$port/api"
echo "Screen picture: target/start/screen.png; its texts: target/start/screen.txt; server console: target-server.log"
