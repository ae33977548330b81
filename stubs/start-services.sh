#!/bin/bash
# Installs and starts the servers the project uses, on 127.0.0.1: the MongoDB stand-in (stubs/mongo,
# mongo-java-server, 27017; it imports 003_blz/conf/mongo-data at start), the real Cassandra 5.0.9
# (stubs/cassandra, 9042) and MariaDB from Debian (3306, database and user blz).
# State lives under $RUN (default /tmp/blz-services); pids in $RUN/*.pid.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${RUN:-/tmp/blz-services}
CASS_HEAP=${CASS_HEAP:-512m}
mkdir -p "$RUN"
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
if up 27017 && up 9042 && up 3306; then echo "servers already up on 27017, 9042 and 3306"; exit 0; fi
wait_port() { # port pid name timeout_s
  local t0=$(date +%s.%N)
  for _ in $(seq 1 $(( $4 * 10 ))); do
    (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null && { echo "$3 up on :$1 after $(echo "$(date +%s.%N) - $t0" | bc) s (pid $2)"; return 0; }
    kill -0 "$2" 2>/dev/null || { echo "$3 died; see $RUN/$3.log"; return 1; }
    sleep 0.1
  done; echo "$3 not up after $4 s"; return 1; }

# ---- classpaths (Maven Central)
(cd "$HERE/mongo" && mvn -q -B package -DskipTests && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$RUN/mongo.cp")
(cd "$HERE/cassandra" && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$RUN/cassandra.cp")

# ---- MongoDB wire protocol: mongo-java-server, in-memory backend (use h2:$RUN/mongo.mv for a file)
nohup java -Xmx256m -cp "$HERE/mongo/target/classes:$(cat "$RUN/mongo.cp")" local.MongoServerMain 127.0.0.1 27017 memory 3.6 "$HERE/../003_blz/conf/mongo-data" \
  > "$RUN/mongo.log" 2>&1 & echo $! > "$RUN/mongo.pid"

# ---- Cassandra 5.0.9 single node
C="$RUN/cassandra"; mkdir -p "$C/triggers"
cat > "$RUN/cassandra.yaml" <<YAML
cluster_name: 'local'
num_tokens: 16
partitioner: org.apache.cassandra.dht.Murmur3Partitioner
endpoint_snitch: SimpleSnitch
seed_provider:
  - class_name: org.apache.cassandra.locator.SimpleSeedProvider
    parameters:
      - seeds: "127.0.0.1:7000"
listen_address: 127.0.0.1
rpc_address: 127.0.0.1
storage_port: 7000
start_native_transport: true
native_transport_port: 9042
data_file_directories: [$C/data]
commitlog_directory: $C/commitlog
saved_caches_directory: $C/saved_caches
hints_directory: $C/hints
cdc_raw_directory: $C/cdc_raw
commitlog_sync: periodic
commitlog_sync_period: 10000ms
authenticator: AllowAllAuthenticator
authorizer: AllowAllAuthorizer
sasi_indexes_enabled: true
YAML
nohup java -Xms$CASS_HEAP -Xmx$CASS_HEAP @"$HERE/cassandra/conf/jvm17.args" \
  -Dcassandra.config=file://$RUN/cassandra.yaml -Dcassandra.storagedir=$C \
  -Dcassandra.triggers_dir=$C/triggers -Dlogback.configurationFile=$HERE/cassandra/conf/logback.xml \
  -cp "$(cat "$RUN/cassandra.cp")" org.apache.cassandra.service.CassandraDaemon \
  > "$RUN/cassandra.log" 2>&1 & echo $! > "$RUN/cassandra.pid"

# ---- MariaDB (Debian package mariadb-server; root, no systemd)
command -v mariadbd >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null; }
M="$RUN/mariadb"; mkdir -p "$M"
[ -d "$M/data/mysql" ] || mariadb-install-db --no-defaults --user=root --datadir="$M/data" --auth-root-authentication-method=socket --skip-test-db > "$RUN/mariadb-install.log"
nohup mariadbd --no-defaults --user=root --datadir="$M/data" --socket="$M/mysqld.sock" --pid-file="$M/mysqld.pid" \
  --port=3306 --bind-address=127.0.0.1 --log-error="$RUN/mariadb.log" \
  --character-set-server=utf8mb4 --collation-server=utf8mb4_unicode_ci --innodb-buffer-pool-size=128M \
  > /dev/null 2>&1 & echo $! > "$RUN/mariadb.pid"

wait_port 27017 "$(cat "$RUN/mongo.pid")" mongo 30
wait_port 3306 "$(cat "$RUN/mariadb.pid")" mariadb 30
until mariadb-admin --socket="$M/mysqld.sock" ping >/dev/null 2>&1; do sleep 0.1; done
mariadb --socket="$M/mysqld.sock" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS blz CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS 'blz'@'127.0.0.1' IDENTIFIED BY 'blzpass';
CREATE USER IF NOT EXISTS 'blz'@'localhost' IDENTIFIED BY 'blzpass';
GRANT ALL PRIVILEGES ON blz.* TO 'blz'@'127.0.0.1';
GRANT ALL PRIVILEGES ON blz.* TO 'blz'@'localhost';
SQL
wait_port 9042 "$(cat "$RUN/cassandra.pid")" cassandra 180
