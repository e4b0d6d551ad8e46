#!/usr/bin/env bash
# Starts the app as its users do: the stand-in server from stubs/ on this machine, then the app's
# LAUNCHER activity under Robolectric pointed at it (planer.api); prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
coproc SERWER { exec python3 stubs/serwer.py --port 0; }
SERWER_PID_=$SERWER_PID
trap 'kill $SERWER_PID_ 2>/dev/null || true' EXIT
read -r _ PORT <&"${SERWER[0]}"
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dplaner.api="http://127.0.0.1:$PORT"
