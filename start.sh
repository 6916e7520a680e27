#!/usr/bin/env bash
# Starts the app as its users would, here: the catalogue server stand-in on this machine, then the app in its
# Robolectric host from the splash screen (src/test/java/.../StartApp.java); prints what the screen reached shows
# and saves a screenshot of it under target/screenshots/.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
java stubs/java/remoteapi/CatalogueServer.java "$port" stubs/remote-api &
server=$!
trap 'kill $server' EXIT
mvn -B -Dstyle.color=never test -Dtest=StartApp -Dcatalogue="http://127.0.0.1:$port/" | sed 's/\x1b\[[0-9;]*m//g' | grep -vE '^\[(INFO|WARNING|PrepareAndroid|Robolectric)\]'
