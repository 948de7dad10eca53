#!/usr/bin/env bash
# Installs MariaDB where it is absent, starts it on 127.0.0.1:3306, creates the database `jobpool`
# and its user `jobpool` (for localhost and 127.0.0.1), and loads the base schema into an empty
# database. Used by .ci/run, the README's start and the tests' setup. Run as root.
#   bin/database.sh                  the database `jobpool`
#   bin/database.sh --fresh NAME     drops the database NAME (a test's own, named jobpool...) and
#                                    makes it anew with the base schema
set -euo pipefail
cd "$(dirname "$0")/.."
DB=jobpool
if [ "${1:-}" = --fresh ]; then
    DB=$2
fi
SCHEMA=001_cz/src/main/resources/cz/zenvovan/jobpool/logic/ibatis/jobpool_mysql.sql

if ! command -v mysqld_safe >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    setsid nohup mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 < /dev/null &
    for i in $(seq 1 60); do
        mysqladmin ping >/dev/null 2>&1 && break
        sleep 1
    done
    mysqladmin ping >/dev/null
fi
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS jobpool CHARACTER SET utf8;
CREATE USER IF NOT EXISTS 'jobpool'@'localhost' IDENTIFIED BY 'jobpool';
CREATE USER IF NOT EXISTS 'jobpool'@'127.0.0.1' IDENTIFIED BY 'jobpool';
GRANT ALL PRIVILEGES ON `jobpool%`.* TO 'jobpool'@'localhost';
GRANT ALL PRIVILEGES ON `jobpool%`.* TO 'jobpool'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
if [ "${1:-}" = --fresh ]; then
    mysql -e "DROP DATABASE IF EXISTS \`$DB\`; CREATE DATABASE \`$DB\` CHARACTER SET utf8"
fi
if [ -f "$SCHEMA" ] && [ "$(mysql -N -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$DB'")" = 0 ]; then
    mysql "$DB" < "$SCHEMA"
fi
