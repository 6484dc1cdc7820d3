#!/bin/bash
# Starts the program: the backend stand-in on this machine (port 8089, the app's server_url
# setting), then the app from its launcher activity under Robolectric, which prints the texts of
# the screen it ends on and saves its picture as target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
java -cp "target/test-classes:$(cat target/test.classpath)" stubserver.StubServer 8089 &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B -q surefire:test -Dtest=Launcher -DtrimStackTrace=false
