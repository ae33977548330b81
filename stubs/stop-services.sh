#!/bin/bash
# Stops the servers that stubs/start-services.sh started (MongoDB stand-in, Cassandra, MariaDB),
# each by its own pid (SIGTERM = clean shutdown for all three).
RUN=${RUN:-/tmp/blz-services}
for s in mongo cassandra mariadb; do
  f="$RUN/$s.pid"; [ -f "$f" ] || continue; p=$(cat "$f")
  if kill -0 "$p" 2>/dev/null; then
    t0=$(date +%s.%N); kill "$p"
    for _ in $(seq 1 600); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$p" 2>/dev/null && { echo "$s ($p) still running after 60 s, sending KILL"; kill -9 "$p"; }
    echo "$s ($p) stopped in $(echo "$(date +%s.%N) - $t0" | bc) s"
  fi
  rm -f "$f"
done
