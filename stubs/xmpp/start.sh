#!/usr/bin/env bash
# Stands for the class chat server's accounts and start-up: (re)starts prosody (stubs/xmpp/prosody.cfg.lua) with a
# fresh data dir under .run/prosody/, one account per teacher (<userid>_t) and per parent-student pair
# (<userid>_<studentid>_p) of stubs/backend/seed.json, password "XMPP_PASSWORD" (activity/ClassTalkActivity.java).
# Usage: stubs/xmpp/start.sh [repo root]    stop: stubs/xmpp/start.sh [repo root] stop
set -euo pipefail
ROOT="$(cd "${1:-$(dirname "$0")/../..}" && pwd)"
export ISCHOOL_ROOT="$ROOT"
RUN="$ROOT/.run/prosody"
CFG="$ROOT/stubs/xmpp/prosody.cfg.lua"
SEED="$ROOT/stubs/backend/seed.json"
HOST=xmpp-host.example

if [ -f "$RUN/prosody.pid" ]; then
    pid=$(cat "$RUN/prosody.pid")
    grep -qs prosody "/proc/$pid/cmdline" && kill "$pid" && for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$RUN/prosody.pid"
fi
# a chat server of this project started from another checkout holds the port too
pkill -f 'prosody --config .*stubs/xmpp/prosody.cfg.lua' && sleep 0.5 || true
[ "${2:-}" = stop ] && exit 0

rm -rf "$RUN/data"
mkdir -p "$RUN/data" "$ROOT/.run/files/chat"
for _ in $(seq 1 100); do [ -s "$SEED" ] && break; sleep 0.3; done
python3 - "$SEED" > "$RUN/accounts" <<'PY'
import json, sys
for u in json.load(open(sys.argv[1]))["users"]:
    if u.get("role") == 0:
        print("%s_t" % u["userid"])
    elif u.get("role") == 1:
        for s in u.get("students", []):
            print("%s_%s_p" % (u["userid"], s["studentid"]))
PY
while read -r user; do
    prosodyctl --config "$CFG" register "$user" "$HOST" XMPP_PASSWORD
done < "$RUN/accounts"

nohup prosody --config "$CFG" -F > "$RUN/stdout.log" 2>&1 &
echo $! > "$RUN/prosody.pid"
for _ in $(seq 1 100); do
    kill -0 "$(cat "$RUN/prosody.pid")" 2>/dev/null || break
    (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && { echo "prosody up on 127.0.0.1:5222 ($(wc -l < "$RUN/accounts") accounts)"; exit 0; }
    sleep 0.2
done
echo "prosody did not start, see $RUN/prosody.log and $RUN/stdout.log" >&2
exit 1
