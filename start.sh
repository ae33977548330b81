#!/bin/bash
# Starts the servers (stubs/start-services.sh) and the blz service in production mode on
# 127.0.0.1:9000; builds the project first when it is not built yet. Stop with Ctrl-C, then
# stubs/stop-services.sh.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/start-services.sh
[ -f 003_blz/target/classes/routes ] || mvn -q -B install -DskipTests
(cd 003_blz && mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime)
mkdir -p /tmp/blz/io /tmp/blz/downloads
cd 003_blz
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.time=ALL-UNNAMED -Dhttp.address=127.0.0.1 -Dhttp.port=9000 \
  -Dpidfile.path=/dev/null -cp "target/classes:$(cat target/cp.txt)" play.core.server.ProdServerStart
