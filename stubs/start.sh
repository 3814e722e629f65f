#!/usr/bin/env bash
# Starts the replacement servers the app talks to (see README): installs the Debian packages the build and the
# servers need when missing, writes .run/hosts (the host-name setting), makes a TLS certificate for the app's host
# names, then starts the backend replacement (stubs/backend) on 127.0.0.1:80/443 and prosody (stubs/xmpp) on 5222.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
RUN="$ROOT/.run"
mkdir -p "$RUN/files"

need=()
[ -x /usr/bin/aapt ] || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v prosody >/dev/null || need+=(prosody)
command -v openssl >/dev/null || need+=(openssl)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

{ cat "$ROOT/stubs/hosts"; echo "127.0.0.1 $(uname -n)"; } > "$RUN/hosts"

if [ ! -f "$RUN/truststore.p12" ]; then
    names=$(grep -v '^#' "$ROOT/stubs/hosts" | awk '{print "DNS:" $2}' | paste -sd, -)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.school-portal.example" \
        -addext "subjectAltName=$names,IP:127.0.0.1" -keyout "$RUN/server.key" -out "$RUN/server.pem" 2>/dev/null
    keytool -importcert -noprompt -alias ischool -storetype PKCS12 -storepass changeit \
        -file "$RUN/server.pem" -keystore "$RUN/truststore.p12" >/dev/null 2>&1
fi

wait_port() {
    for _ in $(seq 1 100); do
        (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
        sleep 0.2
    done
    echo "nothing listens on port $1" >&2
    return 1
}

# stop the backend of an earlier start, from this checkout or another one
if pkill -f 'stubs/backend/server.py'; then sleep 0.5; fi
nohup python3 "$ROOT/stubs/backend/server.py" --root "$ROOT" --cert "$RUN/server.pem" --key "$RUN/server.key" \
    > "$RUN/backend.log" 2>&1 &
echo $! > "$RUN/backend.pid"
wait_port 80
wait_port 443
kill -0 "$(cat "$RUN/backend.pid")" 2>/dev/null || { cat "$RUN/backend.log" >&2; exit 1; }

bash "$ROOT/stubs/xmpp/start.sh" "$ROOT"
wait_port 5222
echo "servers up: backend on 80/443 (log .run/backend.log), prosody on 5222"
