#!/bin/sh
# Starts the stub server in the foreground: compiles it into target/stub-server/classes, makes the certificates, runs it on 127.0.0.1:80 and :443.
set -e
cd "$(dirname "$0")/../.."
CP=target/stub-server/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.7/gson-2.7.jar
mkdir -p target/stub-server/classes
javac --release 17 -cp "$CP" -d target/stub-server/classes stubs/server/stubserver/*.java
sh stubs/server/certs.sh target/stub-server
exec java -cp "$CP" stubserver.StubServer stubs/data target/stub-server
